/*
 * Robolectric tests that drive the scanner activity from outside. Each test feeds input through
 * the camera, the gallery picker or a launch intent, then checks what the app produced:
 * result-screen text views, the row count from the history content provider, dialogs, toasts, the
 * vibrator shadow and which fragment is current. Preferences, permissions and system features are
 * always set before start(), because the camera screen is built during that call. Most tests
 * follow one order: arrange the environment, start, feed input, then waitFor or idle until the
 * expected fragment is showing before reading its views. The NV21 test instead calls the converter
 * directly with hand-built planes.
 */
package vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.history.HistoryContract;
import app.history.HistoryManager;
import app.qrcode.QrCodeFragment;
import app.settings.MainResultFragment;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.internal.e_2;

import common.PreferenceUtil;
import history.HistoryFragment;

public class ScanTest extends AppTest {
    /**
     * Looks the id up in the view of the fragment that current() returns. The id must name a
     * TextView, or the cast fails.
     */
    private String shown(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    /**
     * Queries the history content provider with no selection, so every stored row is counted.
     * Try-with-resources closes each cursor, which matters because the bulk test polls this
     * repeatedly.
     */
    private int stored() {
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Without first returning to the main screen, the result screen from an earlier scan would
     * still be current, and the wait below would pass at once before the new code was handled.
     */
    private void scanWithCamera(Bitmap picture) throws Exception {
        if (!(current() instanceof CameraXFragment)) {
            activity.showMainScreen();
        }
        showToCamera(picture);
        waitFor(() -> current() instanceof MainResultFragment);
    }

    private Uri file(Bitmap picture) throws Exception {
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void cameraScanShowsEachCodeWithItsFormatAndKind() throws Exception {
        // Vibration is switched on before start so that the vibration length of the first scan can
        // be checked below.
        PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("g_preferences_vibrate", true).apply();
        start();
        scanWithCamera(code("https://example.com/", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals("https://example.com/", shown(R.id.contents_text_view));
        // The format and type views hold a list with a trailing separator, so a single code reads
        // as "QR_CODE, ".
        assertEquals("QR_CODE, ", shown(R.id.format_text_view));
        assertEquals("URI, ", shown(R.id.type_text_view));
        assertEquals("Website", shown(R.id.history_type_text_view));
        // One scan has stored exactly one history row.
        assertEquals(1, stored());
        // Reads the length of the last vibration from Robolectric's Vibrator shadow.
        assertEquals(200, shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        ImageView picture = current().getView().findViewById(R.id.barcode_image_view);
        // The code image is not necessarily set at once, so the test waits for a bitmap drawable
        // instead of checking immediately.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        scanWithCamera(code("4006381333931", BarcodeFormat.EAN_13, 400, 200));
        assertEquals("EAN_13, ", shown(R.id.format_text_view));
        assertEquals("PRODUCT, ", shown(R.id.type_text_view));
        assertTrue(shown(R.id.time_text_view).contains("DE"));

        scanWithCamera(code("ABC-123", BarcodeFormat.CODE_128, 400, 200));
        assertEquals("CODE_128, ", shown(R.id.format_text_view));
        assertEquals("BARCODE1D, ", shown(R.id.type_text_view));
        // Three different codes give three history rows.
        assertEquals(3, stored());
    }

    @Test
    public void cameraControlsFollowToolbarAndPreferences() {
        // The stub's hasCamera checks this feature for the front lens, so without it the front
        // camera would be reported as missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Preferred camera 1 and touch-to-focus off are stored before start. The fragment is then
        // expected to hold lens facing 1 and touchToFocus false.
        PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("g_preferences_preferred_camera", 1).putBoolean("g_preferences_touch_to_focus", false).apply();
        start();
        CameraXFragment camera = (CameraXFragment) current();
        assertEquals(1, camera.lensFacing);
        assertFalse(camera.touchToFocus);

        ImageView flash = activity.findViewById(R.id.toggle_flash);
        // Turning the torch on swaps the icon to flash_on. Flipping the camera afterwards is
        // expected to set lensFacing to -1 and turn the torch off, showing flash_off again.
        flash.performClick();
        assertTrue(camera.torchOn);
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.flip_camera).performClick();
        assertEquals(-1, camera.lensFacing);
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        SeekBar zoom = camera.getView().findViewById(R.id.zoom_seekbar);
        // Progress 50 of 100 is expected to give 2.5x, which matches a linear map onto the stub's
        // 1x to 4x range: 1 + 0.5 * (4 - 1) = 2.5. The idle lets the zoom LiveData and the seek
        // bar update before they are read.
        camera.setZoomProgress(50, 100);
        idle();
        assertEquals(2.5f, camera.cameraController.getZoomState().getValue().getZoomRatio(), 0.01f);
        assertEquals(50, zoom.getProgress());
    }

    @Test
    public void deniedCameraShowsDialogThatClosesTheApp() {
        // With the camera permission denied, start is expected to request it. The test then
        // delivers a denial itself with request code 2 and checks that the dialog's positive
        // button finishes the activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        CameraXFragment camera = (CameraXFragment) current();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        camera.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Camera", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPermissionOnceRefusedIsExplainedThenAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the rationale flag set, no request goes out at start. A permission is requested
        // only after the explanation dialog's positive button is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog reason = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The camera permission is needed to scan codes.", shadowOf(reason).getMessage().toString());
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void writePermissionAnsweredOnTheCameraScreenKeepsIt() {
        start();
        // A granted storage permission answered with request code 13 while the camera screen is
        // showing must leave the camera fragment current.
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(current() instanceof CameraXFragment);
    }

    @Test
    public void planarFramesBecomeNv21() {
        // A 4x4 frame has a 16-byte Y plane and 2x2 U and V planes of 4 bytes each, with pixel
        // stride 1 and row strides 4, 2 and 2. NV21 follows Y with V and U alternating, so bytes
        // 16 to 23 must read V0 U0 V1 U1 and so on: 5,1,6,2,7,3,8,4.
        byte[] y = new byte[16], u = {1, 2, 3, 4}, v = {5, 6, 7, 8};
        java.nio.ByteBuffer nv21 = Nv21Converter.buildNv21(new java.nio.ByteBuffer[]{java.nio.ByteBuffer.wrap(y), java.nio.ByteBuffer.wrap(u), java.nio.ByteBuffer.wrap(v)},
                4, 4, new int[]{1, 1, 1}, new int[]{4, 2, 2});
        byte[] chroma = java.util.Arrays.copyOfRange(nv21.array(), 16, 24);
        assertArrayEquals(new byte[]{5, 1, 6, 2, 7, 3, 8, 4}, chroma); // V and U interleaved

        // separate U and V planes, two bytes a sample, are no NV21 layout even at its size
        nv21 = Nv21Converter.buildNv21(new java.nio.ByteBuffer[]{java.nio.ByteBuffer.wrap(y), java.nio.ByteBuffer.wrap(new byte[]{1, 0, 2, 0, 3, 0, 4}),
                java.nio.ByteBuffer.wrap(new byte[]{5, 0, 6, 0, 7, 0, 8})}, 4, 4, new int[]{1, 2, 2}, new int[]{4, 4, 4});
        // With pixel stride 2, the samples sit at indices 0, 2, 4 and 6 of the 7-byte buffers. The
        // last sample has no padding byte after it, and the output must still be the same
        // interleaving.
        assertArrayEquals(new byte[]{5, 1, 6, 2, 7, 3, 8, 4}, java.util.Arrays.copyOfRange(nv21.array(), 16, 24));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pictureFromGalleryIsScanned() throws Exception {
        start();
        // The library button starts a picker intent. The test answers that same intent three times
        // with different pictures.
        activity.findViewById(R.id.scan_library).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file(code("gallery code", BarcodeFormat.QR_CODE, 300, 300))));
        waitFor(() -> current() instanceof MainResultFragment);
        assertEquals("gallery code", shown(R.id.contents_text_view));

        // Back leaves the result screen, so the next picture is handled from the camera screen.
        activity.onBackPressed();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file(blank())));
        idle();
        assertEquals("No code was found in this picture.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof CameraXFragment);

        // without a detector the picture is decoded by ZXing directly
        java.lang.reflect.Field components = MlKitContext.class.getDeclaredField("components");
        components.setAccessible(true);
        java.util.Map<Class<?>, Object> known = (java.util.Map<Class<?>, Object>) components.get(MlKitContext.getInstance());
        known.put(e_2.class, "no detector module");
        try {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file(code("fallback", BarcodeFormat.CODE_128, 400, 200))));
            waitFor(() -> current() instanceof MainResultFragment);
            assertEquals("fallback", shown(R.id.contents_text_view));
            assertEquals("CODE_128, ", shown(R.id.format_text_view));
        } finally {
            known.remove(e_2.class);
        }
    }

    /**
     * A 200x200 all-white bitmap holds no code and is used for the no-result paths.
     */
    private static Bitmap blank() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        return blank;
    }

    @Test
    public void sharedPictureTextAndCsvOpenTheirScreens() throws Exception {
        // Each start call launches with a new intent. A shared PNG that holds a code opens the
        // result screen, and back returns to the camera.
        start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, file(code("shared", BarcodeFormat.QR_CODE, 300, 300))));
        waitFor(() -> current() instanceof MainResultFragment);
        assertEquals("shared", shown(R.id.contents_text_view));
        activity.onBackPressed();
        assertTrue(current() instanceof CameraXFragment);

        // what yields nothing ends on the camera screen
        start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, file(blank())));
        assertEquals("No code was found in this picture.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof CameraXFragment);
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/nonexistent/missing.csv")), "text/csv"));
        assertTrue(current() instanceof CameraXFragment);

        // Shared plain text opens the QR code fragment.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "some text"));
        assertTrue(current() instanceof QrCodeFragment);

        File csv = File.createTempFile("history", ".csv", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(csv)) {
            // One header line and one data row, each ending in CRLF. Importing the file is
            // expected to show the history fragment and add exactly one row.
            out.write("Date,Time,Zone,Type,Value,Favorite\r\n12-01-2026,10:00:00,UTC,QR_CODE,from csv,0\r\n".getBytes("UTF-8"));
        }
        // The count is taken first because the earlier starts in this test may already have stored
        // rows.
        int before = stored();
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv"));
        assertEquals(HistoryFragment.TAG_HISTORY, current().getTag());
        assertEquals(before + 1, stored());
    }

    @Test
    public void bulkModeStoresEachNewCodeOnce() throws Exception {
        // Bulk mode must be on before start for the bulk button to be visible.
        PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("g_preferences_bulk_mode", true).apply();
        start();
        View bulkButton = activity.findViewById(R.id.bulk_scan);
        assertEquals(View.VISIBLE, bulkButton.getVisibility());
        bulkButton.performClick();
        View banner = activity.findViewById(R.id.bulk_scan_container);

        // The same code shown twice is stored once: after "first", "first" again and "second", two
        // rows exist and the banner reads "2 scanned" with the last code.
        showToCamera(code("first", BarcodeFormat.QR_CODE, 300, 300));
        waitFor(() -> stored() == 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        showToCamera(code("first", BarcodeFormat.QR_CODE, 300, 300));
        showToCamera(code("second", BarcodeFormat.QR_CODE, 300, 300));
        waitFor(() -> stored() == 2);
        // The extra idle lets any late handling of the repeated code run before the count is
        // checked a second time.
        idle();
        assertEquals(2, stored());
        assertTrue(current() instanceof CameraXFragment);
        assertEquals("2 scanned", ((TextView) activity.findViewById(R.id.bulk_text_counter)).getText().toString());
        assertEquals("second", ((TextView) activity.findViewById(R.id.bulk_desc)).getText().toString());

        // Clicking the banner opens the batch history list.
        banner.performClick();
        idle();
        assertEquals(HistoryFragment.TAG_BATCH, current().getTag());
        androidx.recyclerview.widget.RecyclerView list = current().getView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount()); // a day header and the two codes
    }
}
