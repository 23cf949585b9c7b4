/*
 * Runs the capture screen's work outside the live camera: bulk scan sessions, scanning images
 * picked from the gallery, opening result, history, create and QR screens, and routing permission
 * results. Bulk results come in through postBulkResult, which trims history and then posts
 * addBulkResult to the UI thread. addBulkResult drops duplicates, timestamps and stores each
 * result, and updates a banner; tapping the banner opens the batch screen through openBulkResults.
 * A gallery pick flows from launchGalleryPicker through onActivityResult into scanImageUri, which
 * downsamples the image with decodeSampledBitmap, tries the barcode detector, falls back to ZXing,
 * and ends in onImageScanned. The session state (scannedCodes, the two timestamps, finished) and
 * pendingUri are shared across these calls, and resetBulk clears the session.
 */
package app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import decoder.ScanDecoder;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mobile.qrcodereader.R;

import com.google.zxing.BarcodeFormat;
import barcode.ScanResult;

import com.google.zxing.Result;

import util.ArrayUtils;
import host.Callback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.barcode.BarcodeDetectorApi;
import app.barcode.DetectorFactory;
import app.history.HistoryContract;
import app.history.HistoryManager;
import app.qrcode.QrCodeFragment;
import app.settings.AnalyticsHelper;
import app.settings.MainResultFragment;

import barcode2.Barcode;

import app.input.InputImage;

import clipboard.ClipboardUtil;

import parsed.ParsedResult;
import result.ParsedResultFactory;

import qr.create.CreateOptionFragment;

import history.HistoryFragment;

import result.ScanRecord;

import text.ResultText;

import vision.CameraXFragment;

import fallback.ZxingDecoder;

import camera.CameraSessionHelper;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Keeps the Activity given to the constructor and casts it to BarcodeCaptureActivity or
 * FragmentActivity in many methods, so the host must be a BarcodeCaptureActivity.
 */
public class BulkScanController {

    /**
     * Available theme resources.
     */
    public static final int[] themeStyles = new int[] {
            R.style.AppTheme, R.style.AppThemeLight1, R.style.AppThemeLight2,
            R.style.AppThemeLight3, R.style.AppThemeLight4, R.style.AppThemeLight5,
            R.style.AppThemeLight6, R.style.AppThemeLight7, R.style.AppThemeLight8,
            R.style.AppThemeLight9, R.style.AppThemeLight10, R.style.AppThemeLight11,
    };

    /**
     * Set once in the constructor. Methods that take their own Activity parameter use that
     * parameter instead wherever the name shadows this field.
     */
    private Activity activity;

    /**
     * Finds bulk_scan_container in the activity's current layout, so the controller must be built
     * after the layout is set. The bulk banner methods depend on that view being found.
     */
    public BulkScanController(@NonNull Activity activity, @NonNull SharedPreferences prefs) {
        decoder = new ScanDecoder();
        historyStore = new HistoryManager(activity.getApplicationContext(), false);
        bulkContainer = activity.findViewById(R.id.bulk_scan_container);
        this.activity = activity;
        this.prefs = prefs;
    }

    /**
     * On failure, scanResult and bitmap are null and scale is 0. The detector path reports scale
     * 1, and the ZXing path passes on its decoder's scale.
     */
    public interface ScanCallback {
        void onScanComplete(boolean success, ScanResult scanResult, Bitmap bitmap, float scale);
    }

    /**
     * Maps the detector's integer format to a ZXing format through a fixed table. Any value not
     * listed, including 0, falls back to QR_CODE, so the result is never null; for example, 32
     * yields EAN_13.
     */
    @NonNull
    public static BarcodeFormat toBarcodeFormat(@NonNull Barcode vision) {
        switch (vision.getFormat()) {
            case 4096:
                return BarcodeFormat.AZTEC;
            case 8:
                return BarcodeFormat.CODABAR;
            case 1:
                return BarcodeFormat.CODE_128;
            case 2:
                return BarcodeFormat.CODE_39;
            case 4:
                return BarcodeFormat.CODE_93;
            case 16:
                return BarcodeFormat.DATA_MATRIX;
            case 32:
                return BarcodeFormat.EAN_13;
            case 64:
                return BarcodeFormat.EAN_8;
            case 128:
                return BarcodeFormat.ITF;
            case 2048:
                return BarcodeFormat.PDF_417;
            case 256:
                return BarcodeFormat.QR_CODE;
            case 512:
                return BarcodeFormat.UPC_A;
            case 1024:
                return BarcodeFormat.UPC_E;
            default:
                return BarcodeFormat.QR_CODE;
        }
    }

    @NonNull
    ScanDecoder decoder;
    /**
     * Shared by postBulkResult, which trims old entries, and addBulkResult, which inserts each
     * accepted bulk result.
     */
    @NonNull
    HistoryManager historyStore;
    /**
     * Banner that shows the latest bulk result and the running count. addBulkResult shows it;
     * openBulkResults and resetBulk hide it.
     */
    ViewGroup bulkContainer;
    SharedPreferences prefs;
    /**
     * Image URI whose decode threw a SecurityException. It is kept until permission request 12 is
     * granted, then rescanned and cleared.
     */
    private Uri pendingUri = null;

    /**
     * Public and null until assigned. For request codes 15, 16 and 17, onRequestPermissionsResult
     * imports from it only when it is non-null.
     */
    public ArrayList<Uri> pendingUris = null;
    /**
     * Raw contents of the current bulk session in arrival order. It serves both as the duplicate
     * filter and as the count on the banner and the batch screen.
     */
    public ArrayList<String> scannedCodes = new ArrayList<>();
    /**
     * -1 means no result yet in this session. Otherwise this holds the earliest stamp and
     * lastTimestamp the latest; both are passed to showBatchResultFragment.
     */
    long firstTimestamp = -1;
    long lastTimestamp = -1;
    /**
     * Set when the banner is opened so that later results no longer bring the banner back.
     * resetBulk clears it.
     */
    boolean finished = false;

    /**
     * Only slide events do anything: as soon as the drawer moves, the soft keyboard is hidden from
     * the focused view. The listener returns early when no view has focus, and any exception from
     * the input manager is swallowed.
     */
    public DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            if(activity ==null || null== activity.getCurrentFocus()) return;
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (Throwable e) {
            }
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Sets finished before showing the batch screen, so a result that arrives afterwards is still
     * stored but does not re-show the banner. scannedCodes and the timestamps stay until
     * resetBulk.
     */
    private void openBulkResults(View bulkView) {
        finished = true;
        ((BarcodeCaptureActivity) activity).showBatchResultFragment(firstTimestamp, lastTimestamp, scannedCodes.size(), false);
        if (bulkContainer.getVisibility() == View.VISIBLE) {
            bulkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Records a new bulk scan result and updates the bulk scan banner.
     */
    private void addBulkResult(String rawContent, Fragment bulkResultFragment, String schemaString, ScanResult result, CameraSessionHelper scanHandler) {

        // Results are ignored if the content is already in this session, the bulk fragment is
        // missing, not added or detached, or the schema string differs from
        // CameraXFragment.logTag. Ignored results are not stored, not counted and not notified.
        if(scannedCodes.contains(rawContent) || bulkResultFragment==null
                || !bulkResultFragment.isAdded() || bulkResultFragment.isDetached()
                || !CameraXFragment.logTag.equals(schemaString)) return;
        // Added first, so the count shown below already includes this result; the first code of a
        // session shows count 1.
        scannedCodes.add(rawContent);
        ParsedResult parsedResult = ParsedResultFactory.makeResultHandler(this.activity, result);
        // The stamp is taken here on the UI thread, when the result is handled rather than when
        // the frame was decoded.
        result.setTimestamp(System.currentTimeMillis());

        // Stamps come from the clock in handling order, so these checks normally set
        // firstTimestamp once and move lastTimestamp forward. For example, stamps 1000 then 1500
        // give first 1000 and last 1500.
        if (firstTimestamp == -1 || firstTimestamp > result.getTimestamp()) {
            firstTimestamp = result.getTimestamp();
        }
        if (lastTimestamp == -1 || lastTimestamp < result.getTimestamp()) {
            lastTimestamp = result.getTimestamp();
        }

        // Stored before the banner logic, so results that arrive after the banner was opened are
        // still saved to history.
        historyStore.insertScanResult(this.activity, result, parsedResult);

        // The banner is only shown while the session is not finished; otherwise it stays hidden.
        if (bulkContainer.getVisibility() != View.VISIBLE) {
            if(!finished) ArrayUtils.show(bulkContainer);
        }

        // Re-set on every accepted result. A tap always leads to openBulkResults.
        bulkContainer.setOnClickListener(v -> openBulkResults(v));

        ImageView typeIcon = bulkContainer.findViewById(R.id.bulk_type_icon);
        TextView typeTextView = bulkContainer.findViewById(R.id.bulk_type_text_view);
        TextView descTextView = bulkContainer.findViewById(R.id.bulk_desc);
        TextView textCounterView = bulkContainer.findViewById(R.id.bulk_text_counter);
        // Count text comes from scannedCodes.size() and is formatted with the result_date_count
        // string resource.
        String count = this.activity.getResources().getString(R.string.result_date_count, scannedCodes.size());
        textCounterView.setText(count);
        // The banner reflects only the latest result's icon, title and display text.
        typeIcon.setImageResource(parsedResult.getIconRes());
        typeTextView.setText(parsedResult.getTitleRes());
        descTextView.setText(parsedResult.getDisplayContents());

        // Runs last and only for results that passed the checks above, so duplicates trigger no
        // notification.
        scanHandler.notifyScanned(prefs, this.activity);
    }



    /**
     * Loads one history row by id and opens it in MainResultFragment. Returns true whenever the
     * resolver gave back a cursor, even if no row matched; it returns false only when the query
     * returns null.
     */
    public boolean showHistoryItem(BarcodeCaptureActivity activity,int historyItemNumber, boolean fromHistory) {
        boolean result = false;
        Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, "id =? ", new String[]{""+historyItemNumber}, "timestamp DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Columns are read by position, so HistoryManager.historyColumns must list text,
                // display, format, timestamp and details in that order.
                String text = cursor.getString(0);
                String display = cursor.getString(1);
                String format = cursor.getString(2);
                long timestamp = cursor.getLong(3);
                String details = cursor.getString(4);
                // The stored format string must be an exact BarcodeFormat name; any other string
                // makes valueOf throw IllegalArgumentException.
                ScanResult scanResult = new ScanResult(text, null, BarcodeFormat.valueOf(format), timestamp);
                ScanRecord record = new ScanRecord(scanResult, display, details);
                if(record.getResult()!=null) {
                    activity.resultShown = false;
                    MainResultFragment resultFragment = MainResultFragment.newInstance(scanResult, null, true, fromHistory, scanResult.getTimestamp(), historyItemNumber);
                    if (resultFragment != null)
                        activity.showFragment(resultFragment, "MainResultFragment", false, false);
                }
            }
            cursor.close();
            result = true;
        }
        return result;
    }

    /**
     * Call from BarcodeCaptureActivity.onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful gallery pick started by launchGalleryPicker with code 16.
        // Passing request false lets scanImageUri ask for storage permission if reading fails, and
        // with no follow-up runnable a failed scan only shows a toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 16) {
            scanImageUri(this.activity, data.getData(), false, null);
        }
    }

    /**
     * Callback invoked by scanImageUri once the decode finishes.
     */
    void onImageScanned(BarcodeCaptureActivity activity, boolean success, ScanResult scanResult, Bitmap bitmap) {
        // Failures do nothing here; the scan path has already shown a toast. On success the drawer
        // closes and the result opens with the decoded bitmap and history id -1.
        if (success) {
            if (activity.toolbarController != null) {
                activity.toolbarController.closeDrawerIfOpen();
            }
            activity.resultShown = false;
            activity.showFragment(MainResultFragment.newInstance(scanResult, bitmap, false, false, scanResult.getTimestamp(), -1), "MainResultFragment", true, false);
        }
    }

    /**
     * Action type 0 reads the clipboard text and passes it to the QR fragment; other types pass
     * null. When the fragment reports true, showHistoryItem reloads the item, but only while
     * MainResultFragment is attached and is the activity's current fragment tag.
     */
    public void openResultDialog(int actionType, int itemId, boolean isHistory) {
        String clipboardData = null;
        if(actionType==0) {
            CharSequence clipboard = ClipboardUtil.getText(this.activity);
            if(clipboard!=null) {
                clipboardData = clipboard.toString();
            }
        }
        QrCodeFragment qrCodeFragment = QrCodeFragment.newInstance(
                (BarcodeCaptureActivity) this.activity,
                actionType,
                this.activity.getResources().getColor(R.color.colorPrimary),
                itemId,
                isHistory,
                clipboardData,
                new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean argument) {
                        if(argument) {
                            MainResultFragment mainResultFragment = (MainResultFragment)((BarcodeCaptureActivity)activity).getSupportFragmentManager().findFragmentByTag("MainResultFragment");
                            if(mainResultFragment!=null && mainResultFragment.isAdded() && !mainResultFragment.isDetached() && "MainResultFragment".equals(((BarcodeCaptureActivity)activity).currentFragmentTag)) {
                                showHistoryItem((BarcodeCaptureActivity) activity, itemId, isHistory);
                            }
                        }
                    }
                }
        );
        // newInstance can return null, and in that case nothing is shown.
        if(qrCodeFragment!=null)
            ((BarcodeCaptureActivity)this.activity).showFragment(qrCodeFragment, QrCodeFragment.TAG, true, false);
    }

    /**
     * true opens the QR fragment with action type 10 and no item; false opens the create options
     * screen. Inside the else branch myContact is false, so the tag used is
     * CreateOptionFragment.TAG.
     */
    public void openCreateScreen(boolean myContact) {
        if(myContact) {
            openResultDialog(10, -1, false);
        } else {
            Fragment createOptionFragment = CreateOptionFragment.newInstance(true, activity.getResources().getColor(R.color.colorPrimary));
            ((BarcodeCaptureActivity) activity).showFragment(createOptionFragment, myContact ? QrCodeFragment.TAG_MY_QR : CreateOptionFragment.TAG, true, false);
        }
    }

    /**
     * Shows the text in the QR fragment with action -1 and no history item. If the fragment cannot
     * be created and the activity has no saved fragments, the create options screen opens instead.
     */
    public void openStringResult(String text) {
            QrCodeFragment qrCodeFragment = QrCodeFragment.newInstance(
                    (FragmentActivity) this.activity,
                    -1,
                    this.activity.getResources().getColor(R.color.colorPrimary),
                    -1,
                    false,
                    text,
                    null
            );
            if(qrCodeFragment!=null)
                ((BarcodeCaptureActivity)this.activity).showFragment(qrCodeFragment, QrCodeFragment.TAG, true, false);
            else {
                if(((BarcodeCaptureActivity)this.activity).savedFragments==null || ((BarcodeCaptureActivity)this.activity).savedFragments.size()==0) {
                    openCreateScreen(false);
                }
            }
    }

    /**
     * Delivers the result to the first attached screen, in this order: history, favorites and
     * batch (all HistoryFragment tags), then MainResultFragment, then QrCodeFragment. Only one
     * fragment receives it, and the QrCodeFragment branch checks only for null.
     */
    public void forwardPermissionResult(int requestCode, int[] grantResults) {
        Fragment fragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG_HISTORY);
        if (fragment == null || fragment.isDetached()) {
            fragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG_FAVORITES);
            if (fragment == null || fragment.isDetached()) {
                fragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG_BATCH);
            }
        }
        if (fragment != null && !fragment.isDetached()) {
            ((HistoryFragment) fragment).onStoragePermission(requestCode, grantResults);
        } else {
            fragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag("MainResultFragment");
            if (fragment != null && !fragment.isDetached()) {
                ((MainResultFragment) fragment).onSavePermissionResult(requestCode, grantResults);
            } else {
                fragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(QrCodeFragment.TAG);
                if (fragment != null) {
                    ((QrCodeFragment) fragment).onPermissionsResult(requestCode, grantResults);
                }
            }
        }
    }

    /**
     * Gives the QR fragment the back press and returns its handleBack result. Returns false when
     * no QR fragment is present.
     */
    public boolean isOptionsShowing() {
        QrCodeFragment qrCodeFragment = ((QrCodeFragment) (((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(QrCodeFragment.TAG)));
        if (qrCodeFragment != null) {
            return qrCodeFragment.handleBack();
        } else {
            return false;
        }
    }

    /**
     * Returns true for codes 12 through 17 and false for any other code, so the caller can pass
     * unhandled codes on. Each handled branch logs granted or denied to analytics. An empty
     * grantResults array counts as denied.
     */
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull int[] grantResults) {
        if(requestCode == 12) {
            if (grantResults.length != 0 && grantResults[0] == PERMISSION_GRANTED) {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "read_storage_scan", "action", "granted");

                // Retries the image that failed with a SecurityException, passing request true so
                // a second failure does not ask again. pendingUri is cleared after the call, so
                // the image is retried once at most.
                if (pendingUri != null) {
                    this.scanImageUri(this.activity, pendingUri, true, null);
                    pendingUri = null;
                }

            } else {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "read_storage_scan", "action", "denied");
            }
            return true;
        } else if(requestCode==13) {
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "write_export_qr_data", "action", "granted");
            } else {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "write_export_qr_data", "action", "denied");
            }
            ((BarcodeCaptureActivity) activity).handleIncomingIntent(activity.getIntent(), new Runnable() {
                @Override
                public void run() {
                    ((BarcodeCaptureActivity) activity).startCamera();
                }
            });
            forwardPermissionResult(requestCode, grantResults);
            return true;
        }  else if(requestCode==14) {
            if (grantResults.length != 0 && grantResults[0] == PERMISSION_GRANTED) {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "write_created_qr", "action", "granted");
                // When code 14 is granted, the QR fragment is refreshed if one is present; a
                // denial only logs.
                QrCodeFragment qrCodeFragment = (QrCodeFragment)((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(QrCodeFragment.TAG);
                if(qrCodeFragment != null) {
                    qrCodeFragment.refreshFragment();
                }

            } else {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "write_created_qr", "action", "denied");
            }
            return true;
        } else if(requestCode == 15 || requestCode==17 || requestCode ==16) {


            // The import needs both a grant and a non-null pendingUris. It receives the request
            // code and a flag that is true only for 17. This code 16 is a permission request,
            // separate from the gallery pick code 16 handled in onActivityResult.
            if (grantResults.length != 0 && grantResults[0] == PERMISSION_GRANTED && pendingUris!=null) {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "external_storage_read", "action", "granted");
                HistoryManager.importFromUris(activity, pendingUris, true, requestCode, requestCode==17, new Runnable(){
                    @Override
                    public void run() {
                        // After the import, 15 and 17 reload the history list, opening the batch
                        // screen first if the history fragment is not added; 16 only opens the
                        // batch screen.
                        if(requestCode==15 || requestCode==17) {
                            HistoryFragment historyFragment = (HistoryFragment) ((BarcodeCaptureActivity) BulkScanController.this.activity).getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG_HISTORY);
                            if (historyFragment == null || !historyFragment.isAdded()) {
                                historyFragment = ((BarcodeCaptureActivity) BulkScanController.this.activity).showBatchResultFragment(-1, -1, -1, false);
                            }
                            historyFragment.reloadData();
                        } else {
                            ((BarcodeCaptureActivity) activity).showBatchResultFragment(-1, -1, -1, false);
                        }
                    }
                });

            } else {
                AnalyticsHelper.getInstance().logEventParams("permission", "type", "external_storage_read", "action", "denied");
            }
            return true;
        }
        return false;
    }


    /**
     * Any failure to launch the picker, such as no app handling ACTION_PICK, becomes a toast
     * instead of an exception.
     */
    public void openGalleryPicker()  {
        try {
            this.launchGalleryPicker(this.activity);
        } catch (Throwable t) {
            Toast.makeText(this.activity, R.string.intent_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the history trimming and hands the bulk result to the UI thread.
     */
    public void postBulkResult(CameraSessionHelper scanHandler, ScanResult result, String rawString, String schemaString, Fragment bulkResultFragment) {

        // Trimming runs on the calling thread before the post.
        historyStore.trimOldEntries();

        // addBulkResult touches views, so it runs on the UI thread, and the duplicate check and
        // scannedCodes updates for bulk results happen there too.
        this.activity.runOnUiThread(() -> this.addBulkResult(rawString, bulkResultFragment, schemaString, result, scanHandler));

    }

    /**
     * Starts a fresh bulk session by clearing codes, timestamps and finished, and by hiding the
     * banner, so the next accepted result shows it again with count 1.
     */
    public void resetBulk() {
        firstTimestamp = -1;
        lastTimestamp = -1;
        scannedCodes.clear();
        finished = false;
        if (bulkContainer.getVisibility() == View.VISIBLE) {
            bulkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Decode a bitmap from a content URI, sampling it down relative to
     * the requested width and height to avoid OOM on large photos.
     */
    public Bitmap decodeSampledBitmap(Activity activity, Uri imageUri, int optimalWidth, int optHeight) {
        // The URI is opened twice because the bounds-only pass consumes the first stream, and the
        // second stream supplies the pixels. A SecurityException from openInputStream is not an
        // IOException, so it reaches scanImageUri, which uses it to ask for permission.
        try (BufferedInputStream inputStream = new BufferedInputStream(activity.getContentResolver().openInputStream(imageUri));
             InputStream pixels = activity.getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            float scale = 1;
            // Uses integer division: a 4000x3000 image with a 1200x1200 target gives max(3, 2) =
            // 3. BitmapFactory rounds inSampleSize down to a power of two, so the result is 2 and
            // a 2000x1500 bitmap. Images no larger than the target give 0 or 1, which means no
            // sampling.
            if(optimalWidth>0 || optHeight>0) {
                scale = Math.max(imageWidth / optimalWidth, imageHeight / optHeight);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) scale;
            options.inPurgeable = true;

            return BitmapFactory.decodeStream(pixels, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scan a barcode image from a content URI, trying the barcode detector
     * first and falling back to the local decoder.
     */
    public void scanImageUri(Activity activity, Uri imageUri, boolean request, Runnable nextRunnable) {
        // Every outcome goes to onImageScanned. nextRunnable runs only after a reported failure.
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanComplete(boolean success, ScanResult scanResult, Bitmap bitmap,float scale) {
                BulkScanController.this.onImageScanned((BarcodeCaptureActivity) activity, success, scanResult, bitmap);
                if(!success && nextRunnable != null) {
                    nextRunnable.run();
                }
            }
        };
        Bitmap bitmap;
        try {
            // The image is sampled against a 1200x1200 target before either decoder sees it.
            bitmap = decodeSampledBitmap(activity, imageUri, 1200, 1200);
        }  catch (SecurityException e) {
                // A SecurityException means the URI cannot be read without storage permission, and
                // the URI is kept for the retry. Permission 12 is requested only when this is not
                // a retry, the permission is missing, and either Android advises a rationale or a
                // private preference flag (true by default) is still set. The flag is cleared
                // after the first request; otherwise the method returns without a message.
                pendingUri = imageUri;
                if (!request && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED &&
                        (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || activity.getSharedPreferences("adafs", Context.MODE_PRIVATE).getBoolean("fadasd", true))) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
                    activity.getSharedPreferences("adafs", Context.MODE_PRIVATE).edit().putBoolean("fadasd", false).apply();
                }
            return;
        } catch (Throwable err) {
            // Any other decode error shows a toast and reports failure, which also runs
            // nextRunnable.
            Toast.makeText(activity, R.string.storage_scan_error, Toast.LENGTH_LONG).show();
            scanCallback.onScanComplete(false, null, null, 0);
            return;
        }

        // Try the barcode detector first
        try {
            // If building the detector or starting detection throws, execution falls through to
            // the ZXing decoder. Once detection has started, the method returns and ZXing is not
            // tried, even if detection fails later.
            BarcodeDetectorApi detector = DetectorFactory.newBuilder();
            detector.detect(InputImage.fromBitmap(bitmap, 0)).addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                @Override
                public void onSuccess(List<Barcode> barcodes) {
                    try {
                        if (barcodes != null && barcodes.size() > 0) {
                            // Only the first detected barcode is used, and the detector is closed
                            // after the callback.
                            Barcode barcode = barcodes.get(0);
                            String result = ResultText.fromBarcode(barcode);
                            ScanResult scanResult = new ScanResult(result, null, toBarcodeFormat(barcode));
                            if (scanCallback != null)
                                scanCallback.onScanComplete(true, scanResult, bitmap, 1);
                            if (detector != null) detector.close();
                        } else {
                            // When no barcode is found, a toast is shown and the detector closed,
                            // but the callback is not called, so neither onImageScanned nor
                            // nextRunnable runs.
                            Toast.makeText(activity, R.string.storage_scan_error, Toast.LENGTH_LONG).show();
                            if (detector != null) detector.close();
                        }
                    } catch (Throwable err) {
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    try {
                        // A detector failure reports a failed scan, which runs nextRunnable, and
                        // the ZXing decoder is not used.
                        Toast.makeText(activity, R.string.storage_scan_error, Toast.LENGTH_LONG).show();
                        scanCallback.onScanComplete(false, null, null,0);
                        if (detector != null) detector.close();
                    } catch(Throwable err) {
                    }
                }
            });
            return;
        } catch (Throwable err) {
        }

        // Fall back to the local decoder

        try {
            // The decoder is given the sampled bitmap and this listener, and its outcome arrives
            // through onDecoded or onFailed.
            new ZxingDecoder(new ZxingDecoder.DecodeListener() {
                @Override
                public void onDecoded(Result result, Bitmap resBitmap, float scale) {
                    if(scanCallback!=null) {
                        String text = ResultText.fromDecodeResult(result);
                        // The format comes straight from the ZXing result, unlike the detector
                        // path, which maps it through toBarcodeFormat.
                        ScanResult scanResult = new ScanResult(text, null, result.getBarcodeFormat());
                        scanCallback.onScanComplete(true, scanResult, resBitmap, scale);
                    }
                }

                @Override
                public void onFailed() {
                    if (scanCallback!=null) {
                        scanCallback.onScanComplete(false, null, null, 0);
                        Toast.makeText(activity, R.string.storage_scan_error,Toast.LENGTH_LONG).show();
                    }
                }
            }, bitmap);
        } catch (Throwable err) {
            // If the decoder cannot be created, only a toast is shown and the callback is not
            // called.
            Toast.makeText(activity, R.string.storage_scan_error,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the system image picker with code 16, which onActivityResult turns into a scan.
     * Unlike openGalleryPicker, this method does not catch launch failures.
     */
    void launchGalleryPicker(Activity activity) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        AnalyticsHelper.getInstance().logEventParams("scan_gallery");
        activity.startActivityForResult(pickIntent, 16);
    }

}
