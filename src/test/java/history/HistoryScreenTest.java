/*
 * Drives the history and favourites screens. Rows are inserted straight into the history store,
 * the screen is reopened through the drawer, and the list's adapter, rows, dialogs and popups are
 * checked or clicked. Counts are read from the content provider, so they reflect stored state and
 * not the list. The tests rely on three states of the favorite column: 0 for plain, 1 for a
 * favourite shown in history, and 2 for a row kept only as a favourite after its history entry is
 * deleted. Drag and swipe are exercised by calling the ItemTouchHelper callback directly.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.history.HistoryContract;
import app.history.HistoryManager;
import app.qrcode.QrCodeFragment;
import app.settings.MainResultFragment;

public class HistoryScreenTest extends AppTest {
    /**
     * One day in milliseconds (86,400,000), used to place rows on earlier days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private int store(String text, String format, long timestamp, int favorite, String name) {
        // Inserts through the app's history manager and returns the new row's id, parsed from the
        // last segment of the returned Uri.
        Uri row = HistoryManager.insertItem(activity, text, format, text, timestamp, favorite, 0, name, null);
        return Integer.parseInt(row.getLastPathSegment());
    }

    private HistoryFragment history() {
        return (HistoryFragment) current();
    }

    private RecyclerView list() {
        // An exact 1080 by 4000 measure and layout make every row bound; rows outside the laid-out
        // area would have no view holder.
        RecyclerView list = current().getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private HistoryAdapter adapter() {
        return (HistoryAdapter) list().getAdapter();
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int count(String selection, String... args) {
        // Counts matching rows straight from the content provider, independent of what the list
        // shows. A null selection counts every row.
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private void confirm() {
        // Presses the positive button of the latest dialog, then idles so the deletion and the
        // list refresh finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ItemTouchHelper.Callback touchCallback() throws Exception {
        // ItemTouchHelper keeps its callback in a private field. Reading it lets the tests call
        // onMove, clearView and onSwiped directly instead of simulating gestures.
        java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(adapter().touchHelper);
    }

    @Test
    public void listsGroupTheirRowsUnderDays() {
        start();
        drawer(3);
        // the list and the filter drawer start below the toolbar
        int[] bar = new int[2], list = new int[2], filters = new int[2];
        activity.getToolbar().getLocationInWindow(bar);
        current().getView().findViewById(R.id.list).getLocationInWindow(list);
        current().getView().findViewById(R.id.right_drawer).getLocationInWindow(filters);
        // The list's top edge lies at or below the toolbar's bottom edge, and the filter drawer
        // starts on the same line as the list.
        assertTrue(list[1] > 0 && list[1] >= bar[1] + activity.getToolbar().getHeight() && filters[1] == list[1]);
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.no_items_view).getVisibility());
        assertEquals("Codes you scan are listed here.", ((TextView) current().getView().findViewById(R.id.history_detail)).getText().toString());

        long now = System.currentTimeMillis();
        // The rows are dated today, yesterday, ten days ago and twenty days ago. The second one
        // has a name, which replaces its kind as its title.
        store("https://example.com/", "QR_CODE", now, 0, null);
        store("old words", "QR_CODE", now - DAY, 0, "Named");
        store("4006381333931", "EAN_13", now - 10 * DAY, 1, null);
        store("only favourite", "QR_CODE", now - 20 * DAY, 2, null);
        drawer(3);
        // Six items: three day headers (today, yesterday and ten days ago) plus one row under
        // each. The twenty-day row has favorite 2 and is left out.
        assertEquals(6, adapter().getItemCount());
        assertEquals("Today", text(0, R.id.history_title));
        assertEquals("Website", text(1, R.id.history_title));
        assertEquals("https://example.com/", text(1, R.id.history_detail));
        assertEquals("Yesterday", text(2, R.id.history_title));
        assertEquals("Named", text(3, R.id.history_title));
        assertEquals("Product", text(5, R.id.history_title));
        assertTrue(text(5, R.id.history_date).contains("DE, EAN_13"));

        // The favourites list has no day headers, so the two favourite rows make up the count, and
        // the favorite-2 row is the second.
        drawer(2);
        assertEquals(2, adapter().getItemCount());
        assertEquals("only favourite", text(1, R.id.history_detail));

        // Tapping a favourite opens its result screen.
        row(0).performClick();
        assertTrue(current() instanceof MainResultFragment);
    }

    @Test
    public void dragReordersFavourites() throws Exception {
        start();
        long now = System.currentTimeMillis();
        for (String text : new String[]{"a", "b", "c"}) {
            ContentValues values = new ContentValues();
            values.put("text", text);
            values.put("format", "QR_CODE");
            values.put("timestamp", now);
            values.put("favorite", 1);
            // Gives a, b and c sorting_order 1, 2 and 3. The favourites list shows the highest
            // first, so c is at the top.
            values.put("sorting_order", text.charAt(0) - 'a' + 1);
            activity.getContentResolver().insert(HistoryContract.CONTENT_URI, values);
        }
        drawer(2);
        assertEquals("c", text(0, R.id.history_detail));
        RecyclerView list = list();
        ItemTouchHelper.Callback callback = touchCallback();
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1), third = list.findViewHolderForAdapterPosition(2);
        // Moving position 1 onto 2 twice swaps the rows and then swaps them back. clearView ends
        // that drag with the order unchanged.
        callback.onMove(list, second, third);
        callback.onMove(list, second, third); // and back: nothing moves
        callback.clearView(list, second);
        // Dragging the top row to position 2 turns c, b, a into b, a, c. clearView commits the new
        // order, and reopening the list reads it back from storage.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, list.findViewHolderForAdapterPosition(0));
        idle();
        drawer(2);
        assertEquals("b", text(0, R.id.history_detail));
        assertEquals("a", text(1, R.id.history_detail));
        assertEquals("c", text(2, R.id.history_detail));
    }

    @Test
    public void starSwipeAndUndo() throws Exception {
        start();
        long now = System.currentTimeMillis();
        int id = store("keep", "QR_CODE", now - 1000, 0, null);
        store("other", "QR_CODE", now, 0, null);
        drawer(3);
        // Position 2 is "keep": position 0 is today's header, and position 1 is the newer "other".
        row(2).findViewById(R.id.favorite_button).performClick();
        idle();
        assertEquals(1, count("favorite = 1"));

        // Swiping left deletes the row from history but keeps it as favorite 2. The one second of
        // clock time lets the swipe and snack bar animations finish.
        touchCallback().onSwiped(list().findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle();
        assertEquals(1, count("favorite = 2"));
        View snackBar = current().getView().findViewById(R.id.snack_bar);
        assertEquals(View.VISIBLE, snackBar.getVisibility());
        assertEquals("Deleted", ((TextView) snackBar.findViewById(R.id.text)).getText().toString());
        // Undo puts the same row id back in history as favorite 1.
        snackBar.findViewById(R.id.action_button).performClick();
        idle();
        assertEquals(1, count("id = ? AND favorite = 1", "" + id));
    }

    @Test
    public void selectionCountsAndDeletesTheChosenRows() {
        start();
        long now = System.currentTimeMillis();
        store("one", "QR_CODE", now, 0, null);
        store("two", "QR_CODE", now - 1, 0, null);
        store("three", "QR_CODE", now - 2, 0, null);
        drawer(3);
        // A long click starts selection mode with the first row chosen, and a plain click then
        // adds the second row.
        row(1).performLongClick();
        idle();
        row(2).performClick();
        idle();
        assertEquals("2 selected", title());
        activity.findViewById(R.id.extra_action_button).performClick();
        // Deleting two of the three rows leaves one, and selection mode ends.
        confirm();
        assertEquals(1, count(null));
        assertFalse(adapter().selectionMode);

        row(1).performLongClick();
        idle();
        assertTrue(adapter().selectionMode);
        // The first back press only leaves selection mode; the history screen stays shown.
        activity.onBackPressed();
        assertFalse(adapter().selectionMode);
        assertTrue(current() instanceof HistoryFragment);
    }

    @Test
    public void rowAndDayMenus() {
        start();
        long now = System.currentTimeMillis();
        store("first", "QR_CODE", now, 0, null);
        store("second", "QR_CODE", now - 1, 1, null);
        store("older", "QR_CODE", now - 3 * DAY, 0, null);
        drawer(3);
        // row menu: [delete, TXT, CSV, share text, create]
        row(1).findViewById(R.id.context_menu).performClick();
        // Icon 3 shares the row as text, ending each line in CRLF.
        clickPopupIcon(3);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("first\r\n", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row(1).findViewById(R.id.context_menu).performClick();
        // Icon 2 picks CSV. Icon 0 of the popup that follows starts a share chooser for the CSV.
        clickPopupIcon(2);
        clickPopupIcon(0);
        Intent csv = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/csv", ((Intent) csv.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        row(1).findViewById(R.id.context_menu).performClick();
        // Icon 4 opens the QR code screen for the row.
        clickPopupIcon(4);
        assertTrue(current() instanceof QrCodeFragment);

        drawer(3);
        // day menu: [delete, TXT, CSV, share text]
        row(0).findViewById(R.id.context_menu).performClick();
        clickPopupIcon(3);
        share = shadowOf(activity).getNextStartedActivity();
        // Sharing the day joins today's two rows, newest first, each ending in CRLF.
        assertEquals("first\r\nsecond\r\n", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row(0).findViewById(R.id.context_menu).performClick();
        clickPopupIcon(0);
        confirm();
        // Deleting today leaves "older" plus "second", which is kept as favorite 2.
        assertEquals(2, count(null));
        assertEquals(1, count("favorite = 2")); // the day's favourite stays a favourite
    }

    @Test
    public void toolbarMenuClearsImportsAndExports() throws Exception {
        start();
        long now = System.currentTimeMillis();
        store("plain", "QR_CODE", now, 0, null);
        store("loved", "QR_CODE", now - 1, 1, null);
        drawer(3);
        // history menu: [clear, import, TXT, CSV]
        activity.showContextMenu(activity.findViewById(R.id.context_menu));
        // Picks TXT, then icon 1 of the follow-up popup saves the file. The save is found among
        // the content resolver's recorded inserts into the Downloads collection.
        clickPopupIcon(2);
        clickPopupIcon(1);
        ContentValues saved = null;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Downloads.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                saved = insert.getContentValues();
            }
        }
        // The file's relative folder and the toast name the same place.
        assertEquals("Download/QR Code Reader", saved.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertEquals("Download/QR Code Reader", ShadowToast.getTextOfLatestToast());

        activity.showContextMenu(activity.findViewById(R.id.context_menu));
        // Clearing history deletes "plain" and keeps "loved" as favorite 2. Clearing favourites
        // then removes the last row.
        clickPopupIcon(0);
        confirm();
        assertEquals(1, count(null));
        assertEquals(1, count("favorite = 2"));
        drawer(2);
        activity.showContextMenu(activity.findViewById(R.id.context_menu));
        clickPopupIcon(0);
        confirm();
        assertEquals(0, count(null));

        drawer(3);
        activity.showContextMenu(activity.findViewById(R.id.context_menu));
        clickPopupIcon(1);
        // Import asks for a file through a content picker. The file returned below is read as CSV.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = File.createTempFile("import", ".csv", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A header and two rows. The row with an unknown format is skipped, so only "imported"
            // is stored and shown under one day header.
            out.write(("Date,Time,Zone,Type,Value,Favorite\r\n"
                    + "12-01-2026,10:00:00,UTC,QR_CODE,imported,0\r\n"
                    + "12-01-2026,11:00:00,UTC,NOT_A_FORMAT,bad,0\r\n").getBytes("UTF-8"));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(1, count(null));
        assertEquals(2, adapter().getItemCount());
        assertEquals("imported", text(1, R.id.history_detail));
    }

    /** Taps the filter button and lets the drawer slide open. */
    private DrawerLayout openFilter() {
        activity.findViewById(R.id.extra_action_button).performClick();
        DrawerLayout drawer = current().getView().findViewById(R.id.history_drawer_layout);
        // Sixty frames of 16 ms, about one second. computeScroll advances the drawer's slide on
        // each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        return drawer;
    }

    @Test
    public void filterShowsOnlyTheChosenKinds() {
        start();
        long now = System.currentTimeMillis();
        store("https://example.com/", "QR_CODE", now, 0, null);
        store("words", "QR_CODE", now - 1, 0, null);
        drawer(3);
        DrawerLayout drawer = openFilter();
        ListView kinds = current().getView().findViewById(R.id.right_drawer);
        // Item 1 is the text kind. Closing the drawer applies the filter, leaving today's header
        // and the text row.
        kinds.performItemClick(null, 1, 1); // text
        drawer.closeDrawer(GravityCompat.END, false);
        idle();
        assertEquals(2, adapter().getItemCount());
        assertEquals("words", text(1, R.id.history_detail));

        openFilter();
        // Clicking item 1 again turns text off, and item 11 adds calendar events, of which none
        // are stored. The list ends up empty and shows its message.
        kinds.performItemClick(null, 1, 1);
        kinds.performItemClick(null, 11, 11); // calendar events: none stored
        drawer.closeDrawer(GravityCompat.END, false);
        idle();
        assertEquals(0, adapter().getItemCount());
        TextView empty = current().getView().findViewById(R.id.no_items_view).findViewById(R.id.history_detail);
        assertEquals("No codes of the chosen kinds.", empty.getText().toString());
    }

    @Test
    public void batchListShowsOneRunWithItsCount() {
        start();
        long now = System.currentTimeMillis();
        store("before", "QR_CODE", now - 5000, 0, null);
        store("run 1", "QR_CODE", now - 2000, 0, null);
        store("run 2", "QR_CODE", now - 1000, 0, null);
        // Shows only rows stamped between now - 2000 and now - 1000, with a count of 2 that the
        // title repeats. The list holds one header plus the two run rows, leaving out "before".
        assertNotNull(activity.showBatchResultFragment(now - 2000, now - 1000, 2, false));
        idle();
        assertEquals("Bulk scan: 2 codes", title());
        assertEquals(3, adapter().getItemCount());
    }
}
