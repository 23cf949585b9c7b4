/*
 * Checks that the app opens on the camera screen, that each drawer entry reaches its screen and
 * title, that entry 1 starts the image picker, and that back presses lead back to the camera.
 */
package com.prilano.barcodeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.mobile.qrcodereader.R;

import org.junit.Test;

import app.settings.PrefsFragment;
import history.HistoryFragment;
import qr.create.CreateOptionFragment;
import vision.CameraXFragment;

public class StartTest extends AppTest {
    @Test
    public void startsOnCameraAndDrawerOpensEachScreen() {
        start();
        assertTrue(current() instanceof CameraXFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_menu).getVisibility());
        // The drawer has six entries, numbered 0 to 5.
        assertEquals(6, ((android.widget.ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());

        drawer(3);
        assertEquals(HistoryFragment.TAG_HISTORY, current().getTag());
        assertEquals("History", title());
        drawer(2);
        assertEquals(HistoryFragment.TAG_FAVORITES, current().getTag());
        assertEquals("Favorites", title());
        drawer(4);
        assertTrue(current() instanceof CreateOptionFragment);
        assertEquals("Create", title());
        drawer(5);
        assertTrue(current() instanceof PrefsFragment);
        assertEquals("Settings", title());

        // Entry 1 opens no screen of its own; it starts the gallery picker.
        drawer(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

        // Two back presses from the settings screen end on the camera screen again.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(current() instanceof CameraXFragment);
        drawer(5);
        // Going to settings and back through entry 0 also ends on the camera screen, with the
        // context menu button hidden.
        drawer(0);
        assertTrue(current() instanceof CameraXFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.context_menu).getVisibility());
    }
}
