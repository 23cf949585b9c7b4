/*
 * Sets up the same fake device as the shared test base, builds a launch intent from system
 * properties or the launcher defaults, and runs the capture activity for about two seconds. It
 * then prints the window's visible texts, the latest toast, any started activity and the analytics
 * log entries, and saves a PNG of the decor view. Nothing is asserted; the output is there for a
 * person to read.
 */
package com.prilano.barcodeapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app under Robolectric by its launcher intent, or
 * by the intent the start.* system properties describe, lets it run, prints what the screen shows
 * and writes a screenshot of the window to start.screenshot (default target/screenshot.png).
 * Selected by -Dtest=StartApp; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // the device: a back camera, the camera permission granted, analytics shown in the log
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Mirrors the device setup that the other tests share through their common base.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Without start.action, the launcher intent is used unchanged and the other start.*
        // properties are ignored.
        String action = System.getProperty("start.action");
        if (action != null) {
            intent = new Intent(action);
            String data = System.getProperty("start.data");
            String type = System.getProperty("start.type");
            // For a share action, the data becomes the attached stream; for any other action, it
            // becomes the intent's data. With no data, only the type is set, and that type may be
            // null.
            if (data != null && Intent.ACTION_SEND.equals(action)) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(data)).setType(type);
            } else if (data != null) {
                intent.setDataAndType(Uri.parse(data), type);
            } else {
                intent.setType(type);
            }
            if (System.getProperty("start.text") != null) {
                intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
            }
        }
        // The class name is pinned after the action is chosen, so the intent reaches the capture
        // activity whatever it describes.
        intent.setClassName(RuntimeEnvironment.getApplication(), BarcodeCaptureActivity.class.getName());
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup();
        Activity activity = controller.get();
        // Ten rounds of idling with 200 ms sleeps give background work about 2 seconds of real
        // time. The final idle runs whatever that work posted.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The decor view covers the whole activity window, so both the text dump and the
        // screenshot include everything drawn in it.
        View window = activity.getWindow().getDecorView();
        System.out.println("=== screen texts");
        printTexts(window);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // An activity the app tried to start, which Robolectric records instead of launching.
        // Reading it also removes it from the queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("=== started: " + started);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            System.out.println("=== analytics: " + item.msg);
        }
        // NATIVE graphics mode makes drawing produce real pixels, so the PNG shows the screen and
        // not a blank image.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // A relative path resolves against the working directory of the test run. PNG is lossless,
        // so the quality value of 100 has no effect.
        String path = System.getProperty("start.screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + path);
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so its children are not printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints every non-empty TextView in depth-first order, including buttons and edit fields,
        // since they are TextViews too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
