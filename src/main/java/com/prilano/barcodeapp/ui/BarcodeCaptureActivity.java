/*
 * The app's one activity: it hosts every screen as a fragment in content_frame under the toolbar
 * and the drawer, keeps its own stack of screens to go back to, turns camera frames into scans,
 * and hands intents, activity results and permission answers to the screens that asked for them.
 */
package com.prilano.barcodeapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mobile.qrcodereader.R;

import java.util.ArrayList;

import app.ads2.ScanFlowController;
import app.drawer.NavigationViews;
import app.drawer.ScreenSetup;
import app.history.HistoryManager;
import app.qrcode.QrCodeFragment;
import app.qrcode.ToolbarHost;
import app.scan.BulkScanController;
import app.settings.AnalyticsHelper;
import app.settings.MainResultFragment;
import app.settings.PrefsFragment;
import barcode.ScanResult;
import barcode2.Barcode;
import camera.CameraSessionHelper;
import capture.CameraFragmentBase;
import common.PreferenceUtil;
import history.HistoryFragment;
import host.Callback;
import qr.create.CreateOptionFragment;
import text.ResultText;
import util.ResultHost;
import vision.CameraXFragment;
import vision.FrameResultListener;
import vision.ScanResultListener;

public class BarcodeCaptureActivity extends AppCompatActivity implements ResultHost, ToolbarHost,
        CreateOptionFragment.OptionListener, CameraFragmentBase.CameraStateListener,
        ScanResultListener, FrameResultListener {

    /**
     * Built by ScreenSetup in onCreate; every toolbar and drawer change in this activity goes
     * through it.
     */
    public NavigationViews toolbarController;
    /**
     * When true, onFrame hands codes to bulkScanController and keeps the camera analysing instead
     * of opening a result screen.
     */
    public boolean bulkMode;
    /**
     * Set once a camera scan opens its result screen so that later frames are refused in onFrame;
     * showScanResult clears it.
     */
    public boolean resultShown;
    /**
     * A back stack kept by hand next to savedTags: showFragment pushes to both, onBackPressed pops
     * both and showMainScreen clears both, so an index in one matches the other.
     */
    public ArrayList<Fragment> savedFragments = new ArrayList<>();
    private final ArrayList<String> savedTags = new ArrayList<>();
    /**
     * Set by showFragment and again by onFragmentResumed; onBackPressed compares it with the
     * camera tag to decide between going home and leaving.
     */
    public String currentFragmentTag;
    public final ScanFlowController scanFlow = new ScanFlowController();
    BulkScanController bulkScanController;
    /**
     * Replaced by startCamera and by onFragmentResumed when a camera screen resumes; it may point
     * at a fragment no longer attached, hence the isAdded checks before use.
     */
    CameraFragmentBase cameraFragment;
    SharedPreferences prefs;
    final CameraSessionHelper sessionHelper = new CameraSessionHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceUtil.getPreferences(this);
        // The theme is applied before super.onCreate and setContentView so views inflate with it;
        // the stored index selects from BulkScanController.themeStyles.
        setTheme(BulkScanController.themeStyles[prefs.getInt("g_current_light_theme", 0)]);
        // Stored mode 0 forces light, 1 forces dark, and anything else, including the default 2,
        // follows the system.
        int mode = prefs.getInt("g_preferences_force_theme_preff_mode", 2);
        AppCompatDelegate.setDefaultNightMode(mode == 0 ? AppCompatDelegate.MODE_NIGHT_NO
                : mode == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate(savedInstanceState);
        AnalyticsHelper.getInstance().init(this);
        setContentView(R.layout.activity_main);
        // ScreenSetup needs the inflated layout, so it runs after setContentView, and the drawer
        // listener is added only once both controllers exist.
        toolbarController = ScreenSetup.setupMainScreen(this, prefs);
        bulkScanController = new BulkScanController(this, prefs);
        toolbarController.drawerLayout.addDrawerListener(bulkScanController.drawerListener);
        // Both callbacks are empty, so nothing here reacts to what scanFlow reports.
        scanFlow.setup(this, true, (showed, shown) -> { }, success -> { });
        // Only a fresh start reads the launching intent; after recreation the fragment manager
        // restores the screens and onFragmentResumed picks up their tags.
        if (savedInstanceState == null) {
            handleIncomingIntent(getIntent(), this::startCamera);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanFlow.resumeAds();
    }

    @Override
    protected void onPause() {
        scanFlow.pauseAds();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // scanFlow is released before the activity's own teardown.
        scanFlow.onDestroy();
        super.onDestroy();
    }

    /**
     * A shared or opened picture is scanned over the camera screen, a CSV file imported and a text
     * shown as a code; what yields no screen ends on the fallback.
     */
    public void handleIncomingIntent(Intent intent, Runnable fallback) {
        String type = intent.getType();
        // The address comes from the intent data first and from EXTRA_STREAM when a share carries
        // it there instead.
        Uri uri = intent.getData() != null ? intent.getData() : intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (type != null && type.startsWith("image/") && uri != null) {
            // The fallback runs before the scan so the camera screen is already in place under the
            // picture's result.
            fallback.run();
            bulkScanController.scanImageUri(this, uri, false, null);
        } else if (type != null && (type.contains("csv") || type.contains("comma-separated-values")) && uri != null) {
            // The callback opens the full history list, since a from of -1 makes
            // showBatchResultFragment use TAG_HISTORY.
            setPendingUris(HistoryManager.collectIntentUris(this, intent, false, 16,
                    () -> showBatchResultFragment(-1, -1, -1, false)));
            // The fallback runs only if no screen is showing yet, so an import into a running
            // activity keeps the current screen.
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
                fallback.run();
            }
        } else if (text != null) {
            bulkScanController.openStringResult(text);
        } else {
            fallback.run();
        }
    }

    /** Shows the fragment; with keepCurrent the screen it replaces is kept to go back to. */
    public void showFragment(Fragment fragment, String tag, boolean keepCurrent, boolean unused) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The old screen is pushed, with its tag, only when keepCurrent is set and a screen
        // exists, so back from the new screen returns to it.
        if (keepCurrent && current != null) {
            savedFragments.add(current);
            savedTags.add(currentFragmentTag);
        }
        // commitNow applies the replace at once, so findFragmentById sees the new screen straight
        // away; a pushed fragment instance is re-shown later as the same object.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commitNow();
        // onFragmentResumed sets the same tag again when the new screen resumes.
        currentFragmentTag = tag;
    }

    public void startCamera() {
        // A new camera fragment every time; onFragmentResumed stores it again once it resumes.
        cameraFragment = CameraXFragment.newInstance();
        // The screen being replaced is not pushed: the camera is the base that back leads home to.
        showFragment(cameraFragment, CameraXFragment.logTag, false, false);
    }

    public void showMainScreen() {
        // With both lists empty, back on the camera either shows the rate dialog or leaves the
        // app; any bulk run is ended as well.
        savedFragments.clear();
        savedTags.clear();
        bulkScanController.resetBulk();
        startCamera();
    }

    public HistoryFragment showBatchResultFragment(long from, long to, int count, boolean favorites) {
        HistoryFragment fragment = HistoryFragment.newInstance(from, to, count, favorites);
        // favorites wins; otherwise a from of 0 or more means a batch, and from -1 gives the full
        // history.
        showFragment(fragment, favorites ? HistoryFragment.TAG_FAVORITES
                : from >= 0 ? HistoryFragment.TAG_BATCH : HistoryFragment.TAG_HISTORY, false, false);
        return fragment;
    }

    public void showScanResult(ScanResult result, boolean favoritesOnly, int id) {
        // Cleared so the camera may deliver scans again; the screen is pushed, so back returns to
        // whatever was showing.
        resultShown = false;
        showFragment(MainResultFragment.newInstance(result, null, true, favoritesOnly, result.getTimestamp(), id),
                "MainResultFragment", true, false);
    }

    public void showSettingsFragment(boolean keepCurrent) {
        showFragment(new PrefsFragment(), PrefsFragment.TAG, keepCurrent, false);
    }

    /** Scans a picture from the gallery. */
    public void pickGalleryImage() {
        bulkScanController.openGalleryPicker();
    }

    /** Opens the create screen, or with myContact the "my contact" code. */
    public void openCreateScreen(boolean myContact) {
        bulkScanController.openCreateScreen(myContact);
    }

    public void setPendingUris(ArrayList<Uri> uris) {
        bulkScanController.pendingUris = uris;
    }

    public void refreshTheme() {
        // Re-applies the current title, the bulk button tint, the drawer and the per-screen
        // toolbar for currentFragmentTag after a theme change.
        toolbarController.updateTitle(toolbarController.titleView.getText().toString(), false);
        toolbarController.tintBulkScanButton(this);
        ScreenSetup.resetDrawer(toolbarController, this);
        toolbarController.updateForScreen(currentFragmentTag, this);
    }

    public boolean isScanFlowActive() {
        return scanFlow.isRateFlowShown();
    }

    public void stopScanFlow() {
        scanFlow.requestRatePrompt(this);
    }

    public void toggleTorch(Callback<Boolean> callback) {
        // Gives false, without touching the camera, when no camera screen is attached; otherwise
        // the fragment's own answer.
        callback.onResult(cameraFragment != null && cameraFragment.isAdded() && cameraFragment.toggleTorch());
    }

    public void switchCamera() {
        // Does nothing unless the camera fragment is attached.
        if (cameraFragment != null && cameraFragment.isAdded()) {
            cameraFragment.toggleCamera();
        }
    }

    public void showContextMenu(View anchor) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only these three screens get the menu; on any other the tap is ignored.
        if (current instanceof MainResultFragment) {
            ((MainResultFragment) current).showOptionsMenu(anchor);
        } else if (current instanceof HistoryFragment) {
            ((HistoryFragment) current).showOptionsMenu(anchor);
        } else if (current instanceof QrCodeFragment) {
            ((QrCodeFragment) current).showOptionsMenu(anchor);
        }
    }

    public void onExtraAction(View view) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only the history list has an extra action, deleting its selected rows.
        if (current instanceof HistoryFragment) {
            ((HistoryFragment) current).deleteSelected(view);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The handlers run in order and the first to answer true consumes the press: the drawer
        // closes, then the history list may take it, then showing bulk options stop it.
        if (toolbarController.closeDrawerIfOpen()
                || current instanceof HistoryFragment && ((HistoryFragment) current).onBackPressed()
                || bulkScanController.isOptionsShowing()) {
            return;
        }
        if (!savedFragments.isEmpty()) {
            // The last saved screen and its tag come off both lists together and are shown without
            // being pushed again.
            showFragment(savedFragments.remove(savedFragments.size() - 1), savedTags.remove(savedTags.size() - 1), false, false);
        } else if (!CameraXFragment.logTag.equals(currentFragmentTag)) {
            // With nothing saved, any screen other than the camera leads back to a fresh camera
            // screen.
            showMainScreen();
        } else if (!scanFlow.showRateDialogIfNeeded(this, 1)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // bulkScanController receives every result together with its request code.
        bulkScanController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment result = getSupportFragmentManager().findFragmentByTag("MainResultFragment");
        // Request code 3 goes to the result screen when one exists; every other answer, and 3 with
        // no result screen, goes to bulkScanController.
        if (requestCode == 3 && result != null) {
            result.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            bulkScanController.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    @Override
    public int getViewOffset() {
        TypedValue value = new TypedValue();
        // Resolves the theme's actionBarSize dimension and converts it to pixels for this display,
        // e.g. a 56dp bar at density 3 gives 168 pixels.
        getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }

    @Override
    public int getBottomBarHeight() {
        // The measured height of ad_container, which is 0 until it has been laid out.
        return findViewById(R.id.ad_container).getHeight();
    }

    @Override
    public void onFragmentViewCreated(View view, ViewGroup adContainer, String tag) {
        // Screens whose view has no ad container get no banner.
        if (adContainer != null) {
            scanFlow.loadBannerWithFallback(adContainer);
        }
    }

    @Override
    public void onFragmentViewDestroyed(ViewGroup adContainer, String tag) {
        // Ads are prepared again whenever a screen's view goes, with or without a container.
        scanFlow.prepareAds();
    }

    /** Sets the toolbar up for the screen now showing. */
    @Override
    public void onFragmentResumed(Fragment fragment, boolean shown, String tag) {
        // Also restores the tag after recreation, when showFragment has not run for the restored
        // screen.
        currentFragmentTag = tag;
        boolean onCamera = CameraXFragment.logTag.equals(tag);
        boolean history = HistoryFragment.TAG_HISTORY.equals(tag) || HistoryFragment.TAG_FAVORITES.equals(tag)
                || HistoryFragment.TAG_BATCH.equals(tag);
        if (onCamera) {
            // Picks up a camera fragment the fragment manager restored, so torch and camera
            // switching reach it.
            cameraFragment = (CameraFragmentBase) fragment;
        }
        toolbarController.setCameraMenuHidden(!onCamera);
        toolbarController.setContextMenuVisible(history || "MainResultFragment".equals(tag) || QrCodeFragment.TAG_PREV.equals(tag));
        // The extra action is hidden on every screen but the three history lists, where it is left
        // as it is.
        if (!history) {
            toolbarController.setExtraActionVisible(false);
        }
        toolbarController.setBackButtonVisible(false);
        toolbarController.setDrawerIndicator(true);
        // The title is picked by tag, then by fragment type, with the app name for anything else;
        // a batch title fills its placeholder with the list's bulkCount, e.g. 12.
        String title = HistoryFragment.TAG_BATCH.equals(tag)
                ? getString(R.string.batch_scan_his_title, ((HistoryFragment) fragment).bulkCount)
                : getString(HistoryFragment.TAG_HISTORY.equals(tag) ? R.string.screen_title_history
                : HistoryFragment.TAG_FAVORITES.equals(tag) ? R.string.drawer_entry_favorites
                : PrefsFragment.TAG.equals(tag) ? R.string.drawer_entry_settings
                : fragment instanceof CreateOptionFragment || fragment instanceof QrCodeFragment ? R.string.drawer_entry_create2
                : R.string.app_name);
        toolbarController.updateTitle(title, onCamera);
        // The bulk button shows only on the camera when bulk mode is allowed in preferences;
        // bulkMode gives its current state.
        toolbarController.setBulkScanState(onCamera && prefs.getBoolean("g_preferences_bulk_mode", false), bulkMode);
        toolbarController.updateForScreen(tag, this);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbarController.getToolbar();
    }

    @Override
    public void setFooterVisible(boolean visible) {
        scanFlow.setAdVisible(visible);
    }

    @Override
    public void setMenuEnabled(boolean on) {
        toolbarController.setContextMenuVisible(on);
    }

    @Override
    public void onOptionChosen(int generateIndex, int historyId, boolean favoritesOnly) {
        bulkScanController.openResultDialog(generateIndex, historyId, favoritesOnly);
    }

    @Override
    public void onCameraInitialized(boolean success) {
        // A failure hides the camera actions and shows a long toast; a success changes nothing.
        if (!success) {
            toolbarController.setCameraMenuHidden(true);
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A code seen by the camera: in bulk mode it is stored and scanning goes on, otherwise its
     * result screen opens. Returns whether the code was taken.
     */
    @Override
    public boolean onFrame(Barcode barcode, Bitmap bitmap, long timestampMs) {
        // Frames are dropped while a scanned result screen is open or no camera screen is
        // attached; false tells the caller the code was not taken.
        if (resultShown || cameraFragment == null || !cameraFragment.isAdded()) {
            return false;
        }
        // The result keeps the frame's own time rather than the time of handling.
        ScanResult result = new ScanResult(ResultText.fromBarcode(barcode), barcode.getRawBytes(),
                BulkScanController.toBarcodeFormat(barcode), timestampMs);
        // in bulk mode the camera keeps analysing frames and crops no picture
        cameraFragment.setAnalysisPaused(bulkMode);
        // resultShown stays false in bulk mode, so the next code is accepted; the same
        // sessionHelper is passed for the scan notice.
        if (bulkMode) {
            bulkScanController.postBulkResult(sessionHelper, result, result.getText(), currentFragmentTag, cameraFragment);
            return true;
        }
        // Set before the screen opens so frames arriving meanwhile are refused.
        resultShown = true;
        sessionHelper.notifyScanned(prefs, this);
        // The camera screen is not pushed, so back with nothing saved leads through showMainScreen
        // to a new camera screen.
        showFragment(MainResultFragment.newInstance(result, bitmap, false, false, timestampMs, -1), "MainResultFragment", false, false);
        return true;
    }

    /** The cropped picture of the scanned code reaches the result screen of the same scan. */
    @Override
    public void onFrameProcessed(Barcode barcode, Bitmap bitmap, long timestamp) {
        // Looked up by tag, so the picture reaches whichever result screen is showing; after that
        // screen has gone, the picture is dropped.
        Fragment result = getSupportFragmentManager().findFragmentByTag("MainResultFragment");
        if (result != null) {
            ((MainResultFragment) result).onBarcodeBitmapLoaded(barcode, bitmap, timestamp);
        }
    }
}
