/*
 * Robolectric tests of the scan history kept through HistoryManager and the HistoryContract
 * content provider. They cover storing scans and reading them back, renaming and favouring rows,
 * exporting to CSV and importing that file again, and time zones in the export. They also cover
 * skipping bad import rows, trimming to the newest rows, and telling content kinds apart. Rows go
 * in either through insertScanResult with a parsed handler or straight through the content
 * resolver, and are checked by querying the provider. Column positions refer to
 * HistoryManager.historyColumns: 0 holds the text, 2 the format, 5 the favourite flag and 8 the
 * name.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.TimeZone;

import barcode.ScanResult;
import result.ParsedResultFactory;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    private Activity activity;
    private HistoryManager history;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        history = new HistoryManager(activity, false);
    }

    /**
     * Builds the scan without raw bytes, lets ParsedResultFactory pick its handler, and returns
     * the row id that insertScanResult gives back.
     */
    private int store(String text, BarcodeFormat format) {
        ScanResult scan = new ScanResult(text, null, format);
        return history.insertScanResult(activity, scan, ParsedResultFactory.makeResultHandler(activity, scan));
    }

    private int count() {
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, null, null, null)) {
            return cursor.getCount();
        }
    }

    private String exportCsv() throws Exception {
        com.prilano.barcodeapp.ui.AppTest.forgetFileProviderPaths();
        HistoryManager.exportRecords(activity, false, null, -1, true, 13, false, -1, -1, false, null, null);
        // The export leaves a pending activity start whose chooser wraps a send intent, and that
        // intent's stream extra is the written file.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(file)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static InputStream csv(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void storedScanComesBack() {
        int id = store("https://example.com/a", BarcodeFormat.QR_CODE);
        ScanResult back = HistoryManager.getResultById(activity, id);
        assertEquals("https://example.com/a", back.getText());
        assertEquals(BarcodeFormat.QR_CODE, back.getFormat());
        HistoryManager.renameItem(activity, id, "Shop");
        HistoryManager.setFavorite(activity, id, 1);
        try (Cursor cursor = HistoryManager.queryById(activity, id)) {
            cursor.moveToFirst();
            assertEquals("Shop", cursor.getString(8));
            assertEquals(1, cursor.getInt(5));
        }
        assertNull(HistoryManager.getResultById(activity, id + 1));
    }

    @Test
    public void csvExportImportsBackIntoTheSameRows() throws Exception {
        // A comma and quotes in the text check that CSV quoting survives the round trip.
        int first = store("hello, \"world\"", BarcodeFormat.QR_CODE);
        store("4006381333931", BarcodeFormat.EAN_13);
        HistoryManager.renameItem(activity, first, "Greeting");
        HistoryManager.setFavorite(activity, first, 1);
        String exported = exportCsv();

        // Clearing is called with both flag values, after which count() must find no row left.
        HistoryManager.clearHistory(activity, true, -1, -1);
        HistoryManager.clearHistory(activity, false, -1, -1);
        assertEquals(0, count());
        HistoryManager.importStream(activity, csv(exported), false);

        // Sorting by text puts the digit 4 before the letter h, so the two rows come back in a
        // known order.
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, null, null, "text")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("4006381333931", cursor.getString(0));
            assertEquals("EAN_13", cursor.getString(2));
            cursor.moveToNext();
            assertEquals("hello, \"world\"", cursor.getString(0));
            assertEquals("QR_CODE", cursor.getString(2));
            assertEquals(1, cursor.getInt(5));
            assertEquals("Greeting", cursor.getString(8));
        }
    }

    @Test
    public void csvTimesAreLocalAndUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // GMT+02:00 puts local time two hours ahead of UTC. The old zone is restored in finally,
        // so later tests run in their usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        activity.getContentResolver().insert(HistoryContract.CONTENT_URI, values(0L));
        String row;
        try {
            // The lines are split on CRLF, and index 1 is the first data row after the header.
            row = exportCsv().split("\r\n")[1];
        } finally {
            TimeZone.setDefault(zone);
        }
        // local 01-01-1970 02:00:00, UTC 01-01-1970 00:00:00
        assertEquals("01-01-1970,02:00:00", row.substring(0, 19));
        // The 12 characters of ",QR_CODE,x,0" are skipped, and the next 21 are the UTC date and
        // time with a comma on each side.
        assertEquals(",01-01-1970,00:00:00,", row.substring(row.indexOf(",QR_CODE,x,0") + 12, row.indexOf(",QR_CODE,x,0") + 33));
    }

    private static android.content.ContentValues values(long timestamp) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("text", "x");
        values.put("format", "QR_CODE");
        values.put("timestamp", timestamp);
        return values;
    }

    @Test
    public void importSkipsRowsWithUnknownFormat() {
        // The header names the columns. The second row's format is not a BarcodeFormat, so only
        // the first row is imported.
        HistoryManager.importStream(activity, csv("Date,Time,Zone,Type,Value,Favorite\r\n"
                + "12-01-2026,10:00:00,UTC,QR_CODE,good,0\r\n"
                + "12-01-2026,11:00:00,UTC,NOT_A_FORMAT,bad,0\r\n"), false);
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("good", cursor.getString(0));
        }
    }

    @Test
    public void trimKeepsTheNewest3000() throws Exception {
        ArrayList<ContentProviderOperation> rows = new ArrayList<>();
        // 4001 rows with timestamps 0 to 4000 are inserted in one batch.
        for (int i = 0; i < 4001; i++) {
            rows.add(ContentProviderOperation.newInsert(HistoryContract.CONTENT_URI).withValues(values(i)).build());
        }
        activity.getContentResolver().applyBatch(HistoryContract.AUTHORITY, rows);
        history.trimOldEntries();
        // The trim does not finish within the call, so this waits up to 250 rounds of 20 ms, about
        // five seconds, idling the main looper each round, until at most 3000 rows remain.
        for (int i = 0; i < 250 && count() > 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3000, count());
        try (Cursor oldest = activity.getContentResolver().query(HistoryContract.CONTENT_URI, new String[]{"timestamp"}, null, null, "timestamp")) {
            oldest.moveToFirst();
            // Removing the 4001 - 3000 = 1001 oldest rows drops timestamps 0 to 1000, leaving 1001
            // as the oldest.
            assertEquals(1001, oldest.getLong(0));
        }
    }

    @Test
    public void parsesEachKind() {
        Object[][] kinds = {
                {"https://example.com", BarcodeFormat.QR_CODE, "URI"},
                {"just words", BarcodeFormat.QR_CODE, "TEXT"},
                {"MECARD:N:Doe,John;TEL:123;;", BarcodeFormat.QR_CODE, "ADDRESSBOOK"},
                {"mailto:a@example.com", BarcodeFormat.QR_CODE, "EMAIL_ADDRESS"},
                {"tel:+123456", BarcodeFormat.QR_CODE, "TEL"},
                {"smsto:123:hi", BarcodeFormat.QR_CODE, "SMS"},
                {"geo:48.85,2.29", BarcodeFormat.QR_CODE, "GEO"},
                {"WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, "WIFI"},
                {"BEGIN:VEVENT\r\nSUMMARY:Meet\r\nDTSTART:20261201T100000Z\r\nEND:VEVENT", BarcodeFormat.QR_CODE, "CALENDAR"},
                {"9780306406157", BarcodeFormat.EAN_13, "ISBN"},
                {"4006381333931", BarcodeFormat.EAN_13, "PRODUCT"},
                {"ABC-123", BarcodeFormat.CODE_128, "BARCODE1D"},
        };
        for (Object[] kind : kinds) {
            ScanResult scan = new ScanResult((String) kind[0], null, (BarcodeFormat) kind[1]);
            // The scan text is the assertion message, so a failing row names itself. The app's own
            // type name is compared, BARCODE1D included.
            assertEquals((String) kind[0], kind[2], ParsedResultFactory.makeResultHandler(activity, scan).getType().name());
            assertNotNull(ParsedResultFactory.parseResult(scan).getDisplayResult());
        }
    }
}
