/*
 * Shared base of the app's Robolectric tests. Before each test it fakes a device with a back
 * camera and camera permission, and after each test it tears down every activity it started.
 * Subclasses call start() to launch the capture activity, navigate with drawer(), read the shown
 * fragment with current(), and let asynchronous work finish with idle() or waitFor(). activity and
 * controller always refer to the most recent start(), so helpers built on current() act on that
 * activity. Other helpers render barcodes into bitmaps, feed them to the camera screen, write
 * preferences, and tap popup or result-screen icons.
 */
package com.prilano.barcodeapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.camera.view.CameraController;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mobile.qrcodereader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import common.PreferenceUtil;
import vision.CameraXFragment;

/** Starts the app as a device would and drives it: the shared steps of the app's tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by start() to the activity most recently started, which the subclasses drive.
     */
    protected BarcodeCaptureActivity activity;
    protected ActivityController<BarcodeCaptureActivity> controller;
    /**
     * Every controller start() created, so close() can end each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void device() {
        // Runs before each test. It registers one back camera with id 0, turns on the camera
        // feature, grants the camera permission and clears the FileProvider cache.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        forgetFileProviderPaths();
    }

    /** Ends the activities, which otherwise stay known to AppCompat in later tests. */
    @After
    public void close() {
        for (ActivityController<?> each : started) {
            // Skips activities that are already destroyed, so only live ones go through pause,
            // stop and destroy.
            if (!each.get().isDestroyed()) {
                each.pause().stop().destroy();
            }
        }
    }

    /** FileProvider keeps the paths of the first test's data folder for all later tests. */
    public static void forgetFileProviderPaths() {
        try {
            // sCache is FileProvider's private static map. Clearing it makes the next lookup read
            // the paths again for the current test's folders.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected BarcodeCaptureActivity start() {
        // The launcher intent, as a home screen sends it.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected BarcodeCaptureActivity start(Intent intent) {
        // Pinning the class name sends the intent to the capture activity whatever its action is.
        intent.setClassName(RuntimeEnvironment.getApplication(), BarcodeCaptureActivity.class.getName());
        controller = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup();
        started.add(controller);
        activity = controller.get();
        // setup has already brought the activity to resumed. idle lets posted work and the first
        // screen settle.
        idle();
        return activity;
    }

    /** Lets the main looper and the app's background work run for a while. */
    protected static void idle() {
        // Five rounds of draining the main looper and sleeping 20 ms give background threads about
        // 100 ms of real time to post their results.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, and stops as soon as
        // the condition holds. The check after the loop turns a timeout into a failure instead of
        // a silent pass.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected Fragment current() {
        // The fragment in the main content frame, which is the screen being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    protected void drawer(int entry) {
        ListView list = activity.findViewById(R.id.left_drawer);
        // Clicks the drawer entry the way a tap does, using the entry number as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        idle();
    }

    /** Puts the picture in front of the camera of the camera screen. */
    protected void showToCamera(Bitmap picture) throws Exception {
        // cameraController is private to the camera screen, so it is reached by reflection.
        // current() must be the camera screen for the read to work.
        java.lang.reflect.Field field = CameraXFragment.class.getDeclaredField("cameraController");
        field.setAccessible(true);
        ((CameraController) field.get(current())).analyzePicture(picture, 0);
    }

    /** Clicks the icon at the given place in the popup shown last. */
    protected static void clickPopupIcon(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView icons = (RecyclerView) popup.getContentView();
        // measure(0, 0) gives an unspecified size on both axes. The fixed 200 by 2000 layout then
        // makes the list bind its icon holders, so the one at position can be clicked.
        icons.measure(0, 0);
        icons.layout(0, 0, 200, 2000);
        icons.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the result screen's action icon with this label; returns the activity it started. */
    protected Intent tap(String label) {
        // Labels seen along the way; they are used only in the failure message.
        StringBuilder shown = new StringBuilder();
        for (int row : new int[]{R.id.row1, R.id.row2}) {
            ViewGroup icons = current().getView().findViewById(row);
            for (int i = 0; i < icons.getChildCount(); i++) {
                View icon = icons.getChildAt(i);
                String text = ((TextView) icon.findViewById(R.id.label)).getText().toString();
                // Icons that are not visible are skipped, so an action must be visible and carry
                // the exact label to be tapped. The first match wins.
                if (icon.getVisibility() == View.VISIBLE && label.equals(text)) {
                    icon.performClick();
                    idle();
                    // The next activity the tap started, or null if it started none.
                    return shadowOf(activity).getNextStartedActivity();
                }
                shown.append(text).append(' ');
            }
        }
        throw new AssertionError("no action " + label + " among " + shown);
    }

    /**
     * Writes one preference according to the runtime type of value. Boolean, Integer and String
     * use their own setters, and any other value is treated as a String[] and stored as a string
     * set. apply writes asynchronously, but the new value is readable at once.
     */
    protected static void prefs(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putStringSet(key, new HashSet<>(Arrays.asList((String[]) value)));
        }
        editor.apply();
    }

    public static Bitmap code(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        // Pixels are laid out row by row: point (x, y) goes to index y * width + x, black for a
        // set module and opaque white otherwise. The matrix's own width and height are used
        // throughout.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
