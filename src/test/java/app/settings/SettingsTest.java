/*
 * Drives the settings screen of the running app and checks that each choice is stored in the
 * shared preferences and also takes effect elsewhere: on the camera screen, in the result actions,
 * in the theme and in history. Each test opens settings through the drawer and finds rows by
 * adapter position after forcing a full layout. It then clicks them, answers any list or custom
 * dialog, and reads back preferences, row descriptions or the intents the result screen starts.
 * Row positions follow the 16-row list, so inserting a row shifts every index used here.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.history.HistoryManager;
import barcode.ScanResult;
import common.PreferenceUtil;
import vision.CameraXFragment;

public class SettingsTest extends AppTest {
    /**
     * Reads the same preferences the settings screen writes, so the assertions check stored values
     * and not only what the rows display.
     */
    private SharedPreferences prefs() {
        return PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reuses an activity a test has already started, so settings open on that activity's screen
     * stack. Drawer entry 5 is the settings screen.
     */
    private void openSettings() {
        if (activity == null) {
            start();
        }
        drawer(5);
    }

    private View row(int position) {
        RecyclerView list = current().getView().findViewById(R.id.list);
        // An exact 1080 by 6000 measure and layout make the list bind every row at once. Without
        // it, rows beyond the first screen have no view holder, and the lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String desc(int position) {
        return ((TextView) row(position).findViewById(R.id.desc)).getText().toString();
    }

    /** Picks an entry of the single-choice list dialog shown last. */
    private void choose(int entry) {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the entry's view from the adapter and clicks it, using the same number for
        // position and id. idle then lets the choice reach the preferences and the list.
        choices.performItemClick(choices.getAdapter().getView(entry, null, choices), entry, entry);
        idle();
    }

    private int count(String text) {
        // Walks every record the history query returns and counts those whose first column equals
        // the text exactly, so repeated scans of one code add up.
        try (android.database.Cursor cursor = HistoryManager.queryRecords(activity, -1, false, false, -1, -1)) {
            int found = 0;
            while (cursor.moveToNext()) {
                found += text.equals(cursor.getString(0)) ? 1 : 0;
            }
            return found;
        }
    }

    @Test
    public void switchesFlipAndAreRead() {
        openSettings();
        RecyclerView list = current().getView().findViewById(R.id.list);
        assertEquals(16, list.getAdapter().getItemCount()); // no privacy row while the consent flow shows nothing
        // keys, rows and defaults are parallel arrays of 11 entries. For example, row 1 holds the
        // first key and is off by default, and row 9 holds the seventh key and is on. Rows 0, 3,
        // 7, 14 and 15 are left out; the other tests show they open dialogs.
        String[] keys = {"g_preferences_bulk_mode", "g_preferences_open_internal_browser", "g_preferences_copy_to_clipboard",
                "g_preferences_vibrate", "g_preferences_play_beep", "g_preferences_retrieve_url_data", "g_preferences_auto_focus",
                "g_preferences_touch_to_focus", "g_preferences_remember_duplicates", "g_preferences_save_to_history",
                "g_preferences_auto_load_link"};
        int[] rows = {1, 2, 4, 5, 6, 8, 9, 10, 11, 12, 13};
        boolean[] defaults = {false, false, true, false, false, false, true, true, true, true, false};
        for (int i = 0; i < rows.length; i++) {
            // The key is the failure message, so a broken row names its preference. Each row is
            // first checked against its default, and then one click must flip both the stored
            // value and the checkbox.
            assertEquals(keys[i], defaults[i], ((CheckBox) row(rows[i]).findViewById(R.id.checkbox)).isChecked());
            row(rows[i]).performClick();
            assertEquals(keys[i], !defaults[i], prefs().getBoolean(keys[i], defaults[i]));
            assertEquals(keys[i], !defaults[i], ((CheckBox) row(rows[i]).findViewById(R.id.checkbox)).isChecked());
        }

        // Bulk mode was switched on in the loop, so the camera screen now shows its bulk button.
        drawer(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bulk_scan).getVisibility());
        // Saving to history was switched off in the loop, where its default is on. The result
        // screen still has a row while it shows, and the next assertions check that returning to
        // the camera removes it.
        activity.showFragment(MainResultFragment.newInstance(new ScanResult("not kept", null, BarcodeFormat.QR_CODE), null, false, false,
                System.currentTimeMillis(), -1), "MainResultFragment", false, false);
        idle();
        assertEquals(1, count("not kept"));
        drawer(0);
        assertEquals(0, count("not kept"));
    }

    @Test
    public void openLinksAtOnceOpensAFreshlyScannedLink() throws Exception {
        start();
        // The first scan happens with opening links still off: the result screen shows, but no
        // activity is started.
        showToCamera(code("https://example.com/start", BarcodeFormat.QR_CODE, 300, 300));
        waitFor(() -> current() instanceof MainResultFragment);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        openSettings();
        // Row 13 switches opening links on. Both scans of the same link end up in history, which
        // gives the count of 2.
        row(13).performClick();
        drawer(0);
        showToCamera(code("https://example.com/start", BarcodeFormat.QR_CODE, 300, 300));
        waitFor(() -> current() instanceof MainResultFragment);
        assertEquals("https://example.com/start", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(2, count("https://example.com/start"));
    }

    @Test
    public void themeModeAppliesNowAndAtNextStart() {
        openSettings();
        row(0).performClick();
        // Advancing the clock 100 ms lets the theme dialog come up before an entry is picked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        choose(1);
        assertEquals(1, prefs().getInt("g_preferences_force_theme_preff_mode", 2));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        activity = controller.get(); // the screen is made again in the dark theme
        assertTrue(activity.getResources().getConfiguration().isNightModeActive());
        assertEquals("Dark", desc(0));
        // Resetting the night mode and starting again shows that the stored choice, 1, decides the
        // theme at launch, not the mode left in memory.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void cameraChoiceSetsTheLens() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A second camera with id 1 gives the choice dialog two entries. The back camera with id 0
        // comes from the shared device setup.
        ShadowCamera.addCameraInfo(1, front);
        openSettings();
        assertEquals("Camera 1 (recommended)", desc(7));
        row(7).performClick();
        choose(1);
        assertEquals("Camera 2", desc(7));
        drawer(0);
        // lensFacing is private to the camera screen, so reflection reads it. After the second
        // entry is picked, it holds 1.
        java.lang.reflect.Field lens = CameraXFragment.class.getDeclaredField("lensFacing");
        lens.setAccessible(true);
        assertEquals(1, lens.getInt(current()));
    }

    @Test
    public void searchEngineAndLocaleReachTheResultActions() {
        openSettings();
        // Entry 2 picks a named engine. Entry 4 opens the dialog for a custom address instead of
        // setting a value at once.
        row(14).performClick();
        choose(2);
        assertEquals("DuckDuckGo", desc(14));
        row(14).performClick();
        choose(4);
        CustomEngineDialog engine = (CustomEngineDialog) current().getChildFragmentManager().findFragmentByTag(CustomEngineDialog.TAG);
        Dialog dialog = engine.getDialog();
        // The address field starts with the scheme only. {code} in the typed template is replaced
        // by the scanned text, as the last assertion of this test shows.
        assertEquals("http://", ((EditText) dialog.findViewById(R.id.url)).getText().toString());
        ((EditText) dialog.findViewById(R.id.url)).setText("https://find.example/?q={code}");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(4, prefs().getInt("g_preferences_search_engine_selection", 0));
        assertEquals("https://find.example/?q={code}", desc(14));

        row(15).performClick();
        // One locale choice sets three keys at once: the general search locale and two
        // store-specific ones.
        choose(2);
        assertEquals("de", prefs().getString("g_search_locale", null));
        assertEquals("de", prefs().getString("g_search_locale_amazon", null));
        assertEquals("de", prefs().getString("g_search_locale_ebay", null));

        activity.showFragment(MainResultFragment.newInstance(new ScanResult("4006381333931", null, BarcodeFormat.EAN_13), null, false, false,
                System.currentTimeMillis(), -1), "MainResultFragment", false, false);
        idle();
        // The product search uses the chosen locale's domain, and the web search uses the custom
        // template. Both carry the EAN-13 digits as the query.
        assertEquals("https://www.google.de/search?tbm=shop&q=4006381333931", tap("Product search").getDataString());
        assertEquals("https://find.example/?q=4006381333931", tap("Web search").getDataString());
    }

    @Test
    public void customActionIsStoredAndAnEmptyAddressRefused() {
        openSettings();
        // Until a custom action is defined, its row shows no checkbox.
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.checkbox).getVisibility());
        row(3).performClick();
        idle();
        CustomActionDialog action = (CustomActionDialog) current().getChildFragmentManager().findFragmentByTag(CustomActionDialog.TAG);
        Dialog dialog = action.getDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Lookup");
        ((EditText) dialog.findViewById(R.id.url)).setText("https://lookup.example/?c={code}");
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // The target button opens a second list dialog over the action dialog. Picking entry 2
        // stores type "1" and fills in the action dialog's description.
        dialog.findViewById(R.id.select_targets_action).performClick();
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        kinds.performItemClick(kinds.getAdapter().getView(2, null, kinds), 2, 2); // text
        assertEquals("Text ", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(prefs().getBoolean("g_preferences_show_custom_url", false));
        assertEquals(Collections.singleton("1"), prefs().getStringSet("g_preferences_show_custom_url_type", null));
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.checkbox).getVisibility());

        activity.showFragment(MainResultFragment.newInstance(new ScanResult("some words", null, BarcodeFormat.QR_CODE), null, false, false,
                System.currentTimeMillis(), -1), "MainResultFragment", false, false);
        idle();
        // The space in the scanned text comes out as + in the query.
        assertEquals("https://lookup.example/?c=some+words", tap("Lookup").getDataString());

        drawer(5);
        row(3).performClick();
        idle();
        dialog = ((CustomActionDialog) current().getChildFragmentManager().findFragmentByTag(CustomActionDialog.TAG)).getDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText("");
        // Pressing OK with an empty address turns the custom action off and hides its checkbox
        // again.
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertFalse(prefs().getBoolean("g_preferences_show_custom_url", true));
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.checkbox).getVisibility());
    }
}
