/*
 * Keeps the scan history in a content provider and moves it into and out of the app. Instance
 * methods use the resolver taken from the constructor's context. They insert or update scanned
 * codes, append details, assign the next sorting order, and trim or de-duplicate rows on
 * background tasks. Static methods serve the list screens: they set favorite values, delete rows
 * and undo through a Bundle copy of a row, clear lists, and export CSV or plain text to a shared
 * cache file, a Downloads file or a MediaStore entry. CSV import reads the layout that export
 * writes, so the header writer, row writer and importer must keep the same field order.
 */
package app.history;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.zxing.BarcodeFormat;
import barcode.ScanResult;
import csvreader.CsvReader;
import csvreader.CsvReaderBuilder;
import csvreader.CsvRow;
import csvwriter.CsvWriter;
import csvwriter.CsvWriterBuilder;
import app.settings.AnalyticsHelper;
import parsed.ParsedResult;
import result.ParsedResultFactory;
import com.mobile.qrcodereader.R;

/**
 * Instance methods run against the resolver captured at construction. The static methods take an
 * Activity and use its resolver, so they need no instance.
 */
public class HistoryManager {

    Context context;
    public boolean enabled;
    /**
     * Shared by the instance methods and both background tasks; it is taken once from the context
     * passed to the constructor.
     */
    ContentResolver resolver;

    public HistoryManager(Context context, boolean enabled) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.enabled = enabled;
    }

    /**
     * Projection for the queries whose cursors are read by index. cursorToBundle, getResultById
     * and writeRow expect text at 0, display 1, format 2, timestamp 3, details 4, favorite 5,
     * created 6, id 7, name 8 and sorting_order 9, so reordering this array breaks them.
     */
    public static final String[] historyColumns ={
            "text", "display",
            "format", "timestamp",
            "details", "favorite",
            "created", "id",
            "name", "sorting_order"};

    /**
     * Starts the trim on an AsyncTask so the count query and batch delete stay off the calling
     * thread; the method returns at once.
     */
    public void trimOldEntries() {
        this.new TrimTask().execute();
    }

    // Once there are more than 4000 entries, deletes everything after the newest 3000.
    private class TrimTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            // Sorting newest first puts the rows to keep at positions 0 to 2999. With 4500 rows,
            // positions 3000 to 4499 give 1500 deletes; with 4000 rows or fewer the work is
            // skipped.
            try (Cursor c = resolver.query(HistoryContract.CONTENT_URI, new String[]{"id"}, null, null, "timestamp DESC")) {
                if (c != null && c.getCount() > 4000) {
                    // The count check above guarantees a row exists at position 3000, so iteration
                    // starts with the 3001st newest row.
                    if (c.moveToPosition(3000)) {
                        ArrayList<ContentProviderOperation> arr = new ArrayList<>();
                        do {
                            int id = c.getInt(0);
                            // One delete per id; they are all applied together in a single batch
                            // below, and any failure is swallowed.
                            arr.add(ContentProviderOperation.newDelete(HistoryContract.CONTENT_URI)
                                    .withSelection("id =? ", new String[]{"" + id}).build());
                        } while (c.moveToNext());
                        if (arr.size() > 0) {
                            resolver.applyBatch(HistoryContract.AUTHORITY, arr);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            return null;
        }
    }

    /**
     * Overwrites text, format and display of an existing row and stamps it with the current time;
     * sorting_order, favorite and details are left as they are. The id is returned whether or not
     * a row matched, and -1 only when an exception is thrown.
     */
    public int updateItem(int id, Activity cont, ScanResult result, String parsedText) {
        try {
            ContentResolver resolver = cont.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("text", result.getText());
            values.put("format", result.getFormat().toString());
            values.put("display", parsedText);
            values.put("timestamp", System.currentTimeMillis());

            resolver.update(HistoryContract.CONTENT_URI, values, "id =? ", new String[]{"" + id});
            return id;
        } catch (Throwable e) {
        }
        return -1;
    }
    /**
     * Inserts a new row with the current time and the next sorting order, and sets created only
     * when the flag is true. The new id is parsed from the last path segment of the returned Uri,
     * so a Uri ending in 42 yields 42. A null Uri, a non-numeric segment or any exception gives
     * -1.
     */
    public int insertResult(Activity cont, ScanResult result, String parsedText, boolean created) {
        try {
            ContentResolver resolver = cont.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("text", result.getText());
            values.put("format", result.getFormat().toString());
            values.put("display", parsedText);
            values.put("timestamp", System.currentTimeMillis());
            if (created) {
                values.put("created", 1);
            }
            assignSortingOrder(values);

            Uri insertedUri = resolver.insert(HistoryContract.CONTENT_URI, values);
            if (insertedUri != null && insertedUri.getLastPathSegment() != null) {
                return Integer.parseInt(insertedUri.getLastPathSegment());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Unlike insertResult, this stores the timestamp carried by the scan and the display text of
     * the parsed result. It uses the instance resolver and never sets created; failures return -1
     * silently.
     */
    public int insertScanResult(Activity cont, ScanResult result, ParsedResult parsed) {
        try {

            ContentValues values = new ContentValues();
            values.put("text", result.getText());
            values.put("format", result.getFormat().toString());
            values.put("display", parsed.getDisplayContents().toString());
            values.put("timestamp", result.getTimestamp());
            assignSortingOrder(values);

            Uri insertedUri = resolver.insert(HistoryContract.CONTENT_URI, values);
            if (insertedUri != null && insertedUri.getLastPathSegment() != null) {
                return Integer.parseInt(insertedUri.getLastPathSegment());
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Adds a location to the details of the newest row whose text equals barcodeText exactly.
     * Details "Paris" plus "Berlin" become "Paris : Berlin", while adding "Paris" again leaves
     * them unchanged, since any substring match counts as already present. A row with no details
     * gets the location alone.
     */
    public void appendDetails(String barcodeText, String location) {
        // LIMIT 1 inside the sort clause keeps only the most recent matching row.
        try (Cursor c = resolver.query(HistoryContract.CONTENT_URI, new String[]{"id", "details"},
                    "text=?", new String[]{barcodeText}, "timestamp DESC LIMIT 1")) {
            if (c == null) {
                return;
            }
            String id = null;
            String details = null;
            if (c.moveToNext()) {
                id = c.getString(0);
                details = c.getString(1);
            }
            // No matching row means nothing is written.
            if (id != null) {
                if (details != null) {
                    if (details.contains(location)) {
                        location = null;
                    } else {
                        location = details + " : " + location;
                    }
                }
                if (location != null) {
                    ContentValues content = new ContentValues();
                    content.put("details", location);
                    resolver.update(HistoryContract.CONTENT_URI, content, "id=?", new String[]{id});
                }
            }

        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the current maximum from the provider's max-order Uri and stores one more, so a
     * maximum of 7 gives 8 and an empty result gives 0. It must run before the insert that uses
     * these values.
     */
    void assignSortingOrder(ContentValues values) {
        Cursor cursor = resolver.query(HistoryContract.MAX_SORTING_ORDER_URI, null, null, null, null);
        long order = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                order = cursor.getLong(0) + 1;
            }
            cursor.close();
        }
        values.put("sorting_order", order);
    }

    /**
     * Loader id 2 is the history loader. restartLoader drops any loader with that id along with
     * its data, while initLoader reuses an existing one and its last result.
     */
    public void startLoader(LoaderManager loaderManager, LoaderManager.LoaderCallbacks callback, boolean restart, Bundle bundle) {
        if (restart) {
            loaderManager.restartLoader(2, bundle, callback);
        } else {
            loaderManager.initLoader(2, bundle, callback);
        }
    }

    /**
     * Values and selection are null. The five selection arguments carry the move to the provider
     * in this order: source order, target order, source time, target time, source id.
     */
    public void moveItem(int sourceId, int sourceOrder, long sourceTime, int sourcePosition, int targetId, int targetOrder, long targetTime, int targetPosition) {
        resolver.update(HistoryContract.STATS_URI, null, null,
                new String[]{"" + sourceOrder, "" + targetOrder, "" + sourceTime, "" + targetTime, "" + sourceId});
    }

    /**
     * Deletes, on a background task, every row with this exact text other than the one whose id is
     * keepId.
     */
    public void removeDuplicates(String text, String keepId) {
        this.new DuplicateRemovalTask().execute(text, keepId);
    }

    private class DuplicateRemovalTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... args) {
            try {
                // Both text and keepId are required; with fewer arguments the task does nothing.
                if (args != null && args.length > 1) {
                    String text = args[0];
                    String keepId = args[1];
                    // Text and id are bound as arguments, so any characters in the text match
                    // literally.
                    resolver.delete(HistoryContract.CONTENT_URI, "text=? AND id != ?", new String[]{text, keepId});
                }
            } catch (Throwable ignored) {
            }
            return null;
        }
    }

    /**
     * Writes the chosen rows to a file in the app's cache and hands it to a share chooser through
     * FileProvider. For plain text with split set, the rows go out as EXTRA_TEXT instead and no
     * file is created. A null cursor is replaced by queryRecords with the same filters; a cursor
     * passed in must use the historyColumns projection.
     */
    public static void shareHistory(Activity activity, int id, String fileName, boolean asCsv, boolean favorite, long fromTime, long toTime, boolean split, Cursor cursor, ArrayList<HistoryRow> list) {
        if (cursor == null) {
            cursor = queryRecords(activity, id, asCsv, favorite, fromTime, toTime);
        }

        File parentFile = activity.getCacheDir();
        File folder = new File(parentFile, activity.getString(favorite ? R.string.favorites_folder : R.string.history_folder));
        // Favorites and history get separate folders; if the folder can't be created, nothing is
        // shared.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return;
            }
        }
        // The timestamp in the name keeps repeated exports from landing in one file, which matters
        // because the text writer below opens in append mode.
        File file = new File(folder, fileName != null ? activity.getString(
                R.string.named_file_name,
                fileName, System.currentTimeMillis(), asCsv ? "csv" : "txt") :
                activity.getString(favorite ? R.string.favorites_file_name : R.string.history_file_name, System.currentTimeMillis(), asCsv ? "csv" : "txt"));

        OutputStreamWriter out = null;
        StringBuilder builder = null;
        // Only plain text with split uses the in-memory builder; CSV always goes to a file.
        if (!asCsv && split) {
            builder = new StringBuilder(1000);
        }
        try {
            if (asCsv) {
                final CsvWriter writer = new CsvWriterBuilder().forFile(file, Charset.forName("UTF-8"));
                writeCsvHeader(writer, activity);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        // With a list, only selected non-header rows are written, each by moving
                        // the cursor to the row's position, so positions must follow the cursor's
                        // row order. The cursor is then left open for its owner.
                        if (list != null) {
                            for (HistoryRow row : list) {
                                if (!row.selected || row.header) {
                                    continue;
                                }
                                if (cursor.moveToPosition(row.position)) {
                                    writeRow(null, writer, cursor, true);
                                }
                            }

                        } else {
                            // Without a list every row is written, and the cursor is closed here.
                            do {
                                writeRow(null, writer, cursor, true);
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    }
                }
                writer.flush();
                writer.close();
            } else {
                // The file stream is opened only when lines go to the file rather than to the
                // builder.
                if (builder == null) {
                    out = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"));
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        if (list != null) {
                            for (HistoryRow row : list) {
                                if (!row.selected || row.header) {
                                    continue;
                                }
                                if (cursor.moveToPosition(row.position)) {
                                    StringBuilder line = new StringBuilder();
                                    writeRow(line, null, cursor, false);
                                    if (builder != null) {
                                        builder.append(line);
                                    } else {
                                        out.write(line.toString());
                                    }
                                }
                            }

                        } else {
                            do {
                                StringBuilder line = new StringBuilder();
                                writeRow(line, null, cursor, false);
                                if (builder != null) {
                                    builder.append(line);
                                } else {
                                    out.write(line.toString());
                                }
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    }
                }
            }
            Uri uri = null;
            // A FileProvider Uri is made only when a file was written; in split mode only the text
            // is shared.
            if (builder == null) {
                uri = FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.file_provider_authority), file);
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            }

            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (uri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            if (builder != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            }
            shareIntent.setType("text/" + (asCsv ? "csv" : "plain"));

            Intent chooser = Intent.createChooser(shareIntent, "");
            Intent appIntent = new Intent(activity, activity.getClass());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                chooser.putExtra(Intent.EXTRA_CHOOSER_TARGETS, appIntent);
            }
            activity.startActivity(chooser);

        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    /**
     * Opens this app's system details screen in a new task that leaves no history entry and no
     * recent-apps item. A null activity or any failure to start it is ignored.
     */
    public static void openAppSettings(Activity activity) {
        try {
            if (activity == null) {
                return;
            }
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Reverses a removeItem call using the row copy in bundle, whose favorite value is the state
     * before removal. A row deleted from the history list (0) or from the favorites list (2) is
     * reinserted. A row that was in both lists (1) only had its flag changed, so the flag is set
     * back to 1; other combinations change nothing.
     */
    public static void undoAction(Activity activity, boolean isFav, Bundle bundle) {
        AnalyticsHelper.getInstance().logEventParams("history_undo", "list", isFav ? "favorites" : "standard");

        // A missing key reads as 0, which the switch treats as a history-only row.
        int mode = bundle.getInt("favorite", 0);
        long id = bundle.getLong("id", 0);
        switch (mode) {
            case 2:
                if (isFav) {
                    restoreItem(activity, bundle);
                    return;
                }
                break;
            case 1:
                setFavorite(activity, id, 1);
                return;
            case 0:
                if (!isFav) {
                    restoreItem(activity, bundle);
                    return;
                }
                break;
        }
    }

    /**
     * Reinserts the row with its original id and sorting order, so it returns to the same place in
     * the list. It reads the keys written by cursorToBundle.
     */
    public static Uri restoreItem(Activity activity, Bundle bundle) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", bundle.getLong("id"));
        values.put("text", bundle.getString("text"));
        values.put("format", bundle.getString("format"));
        values.put("display", bundle.getString("display"));
        values.put("timestamp", bundle.getLong("timestamp"));
        values.put("favorite", bundle.getInt("favorite"));
        values.put("created", bundle.getInt("created"));
        values.put("name", bundle.getString("name"));
        values.put("sorting_order", bundle.getLong("sorting_order"));
        values.put("details", bundle.getString("details"));

        return resolver.insert(HistoryContract.CONTENT_URI, values);
    }

    /**
     * Used by CSV import. sorting_order is fixed at 0, created and favorite come from the caller,
     * and a null or empty name or details leaves that column out of the insert.
     */
    public static Uri insertItem(Activity cont, String sourceText, String format, String displayText, long timeStamp, int isFav, int created, String fileName, String details) {

        ContentResolver resolver = cont.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("text", sourceText);
        values.put("format", format);
        values.put("display", displayText);
        values.put("timestamp", timeStamp);
        values.put("favorite", isFav);
        values.put("created", created);
        if (!"".equals(fileName) && fileName != null) {
            values.put("name", fileName);
        }
        values.put("sorting_order", 0);
        if (!"".equals(details) && details != null) {
            values.put("details", details);
        }

        return resolver.insert(HistoryContract.CONTENT_URI, values);
    }

    /**
     * Copies the current row into a Bundle for undo. The cursor must be positioned on a row and
     * use the historyColumns order, since every column is read by index.
     */
    public static Bundle cursorToBundle(Cursor cursor) {
        final Bundle b = new Bundle();
        b.putLong("id", cursor.getLong(7));
        b.putString("text", cursor.getString(0));
        b.putString("format", cursor.getString(2));
        b.putString("display", cursor.getString(1));
        b.putLong("timestamp", cursor.getLong(3));
        b.putInt("favorite", cursor.getInt(5));
        b.putInt("created", cursor.getInt(6));
        b.putString("name", cursor.getString(8));
        b.putLong("sorting_order", cursor.getLong(9));
        b.putString("details", cursor.getString(4));
        return b;
    }

    /**
     * Routes an export to a saved file or to a share. The name is reduced to letters, digits,
     * underscore, dot and hyphen, so "my list/2" becomes "my_list_2"; a null name keeps the
     * default file name.
     */
    public static void exportRecords(Activity activity, boolean save, String fileName, int id, boolean asCsv, int requestCode,
                                     boolean favorite, long fromTime, long toTime, boolean split,
                                     Cursor cursor, ArrayList<HistoryRow> list) {
        if (fileName != null) {
            fileName = fileName.replaceAll("[^\\w.-]", "_");
        }
        if (save) {
            exportIfPermitted(activity, id, fileName, asCsv, favorite, fromTime, toTime, cursor, list, requestCode);
        } else {
            shareHistory(activity, id, fileName, asCsv, favorite, fromTime, toTime, split, cursor, list);
        }
    }

    /**
     * On Android 10 and later, writes through MediaStore with no permission check and reports
     * true. Earlier versions need WRITE_EXTERNAL_STORAGE. Without it the method returns false
     * after either asking for the permission or sending the user to the app settings, and it
     * exports only when the permission is already granted.
     */
    public static boolean exportIfPermitted(Activity activity, int id, String fileName, boolean asCsv, boolean favorite,
                                            long fromTime, long toTime, Cursor cursor, ArrayList<HistoryRow> list, int requestCode) {
        boolean permitted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exportToMediaStore(activity, id, fileName, asCsv, favorite, fromTime, toTime, cursor, list);
            return true;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            permitted = false;
            // The system dialog is shown when a rationale is due or when the stored preference
            // flag is still true. The flag is cleared after the first request, so a later refusal
            // without rationale leads to the settings screen instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    activity.getSharedPreferences("adafs", Context.MODE_PRIVATE).getBoolean("fad13asds", true)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                activity.getSharedPreferences("adafs", Context.MODE_PRIVATE).edit().putBoolean("fad13asds", false).apply();
            } else {
                openAppSettings(activity);
            }
        }
        if (permitted) {
            exportToFile(activity, id, fileName, asCsv, favorite, fromTime, toTime, cursor, list);
        }
        return permitted;
    }

    /**
     * Clears one list without touching the other, using the favorite values 0 (history only), 1
     * (both lists) and 2 (favorites only). Clearing favorites turns 1 into 0 and deletes 2; a full
     * history clear turns 1 into 2 and deletes 0. Failures are swallowed.
     */
    public static void clearHistory(Activity activity, boolean favorite, long fromTime, long toTime) {
        try {
            ContentResolver resolver = activity.getContentResolver();

            AnalyticsHelper.getInstance().logEventParams("history_clear", "list", favorite ? "favorites" : "standard");
            if (favorite) {
                ContentValues values = new ContentValues();
                values.put("favorite", 0);
                resolver.update(HistoryContract.CONTENT_URI, values, "favorite = ? ", new String[]{"1"});
                resolver.delete(HistoryContract.CONTENT_URI, "favorite = ? ", new String[]{"2"});
            } else {
                if (fromTime >= 0) {
                    // as in a full clear, favourites in the range leave the history but stay favourites
                    String range = "timestamp >= ? " + (toTime >= 0 ? " AND timestamp <= ? " : "");
                    ContentValues values = new ContentValues();
                    values.put("favorite", 2);
                    resolver.update(HistoryContract.CONTENT_URI, values, range + " AND favorite = ? ",
                            toTime >= 0 ? new String[]{"" + fromTime, "" + toTime, "1"} : new String[]{"" + fromTime, "1"});
                    // This runs after the update, so favorite < 2 now matches only rows in range
                    // with value 0.
                    resolver.delete(HistoryContract.CONTENT_URI, range + " AND favorite < ? "
                            , toTime >= 0 ? new String[]{"" + fromTime, "" + toTime, "2"} : new String[]{"" + fromTime, "2"});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("favorite", 2);
                    resolver.update(HistoryContract.CONTENT_URI, values, "favorite = ? ", new String[]{"1"});
                    resolver.delete(HistoryContract.CONTENT_URI, "favorite = ? ", new String[]{"0"});
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Removes the row whatever its favorite value; errors are ignored.
     */
    public static void deleteItem(Activity activity, long id) {
        try {
            activity.getContentResolver().delete(HistoryContract.CONTENT_URI, "id=?", new String[]{"" + id});
        } catch (Throwable e) {
        }
    }

    /**
     * Removes a row from one list using the favorite values of clearHistory. A history-only row
     * (0) is deleted from the history list, a row in both lists (1) drops to 0 or 2 depending on
     * which list it leaves, and a favorites-only row (2) is deleted from the favorites list. Other
     * values, or removing a row from a list it isn't in, change nothing.
     */
    public static void removeItem(Activity activity, long id, boolean isFavoriteList, int fav) {
        AnalyticsHelper.getInstance().logEventParams("history_delete_item", "list", isFavoriteList ? "favorites" : "standard");
        switch (fav) {
            case 0:
                if (!isFavoriteList) {
                    deleteItem(activity, id);
                }
                return;
            case 1:
                if (isFavoriteList) {
                    setFavorite(activity, id, 0);
                } else {
                    setFavorite(activity, id, 2);
                }
                return;
            case 2:
                if (isFavoriteList) {
                    deleteItem(activity, id);
                }
                return;
        }
    }

    /**
     * The caller owns the returned cursor, which may be null, and must close it.
     */
    public static Cursor queryById(Activity activity, int id) {
        return activity.getContentResolver().query(HistoryContract.CONTENT_URI, historyColumns,
                "id =? ", new String[]{"" + id}, "timestamp DESC");
    }

    /**
     * Rebuilds a ScanResult from the row's text, stored format name and timestamp. No row or a
     * null cursor gives null, and the cursor is closed before either return.
     */
    public static ScanResult getResultById(Activity activity, int id) {
        Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, historyColumns,
                "id =? ", new String[]{"" + id}, "timestamp DESC");
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            String text = cursor.getString(0);
            String display = cursor.getString(1);
            String format = cursor.getString(2);
            long timestamp = cursor.getLong(3);
            String details = cursor.getString(4);
            cursor.close();

            return new ScanResult(text, null, BarcodeFormat.valueOf(format), timestamp);
        } else {
            cursor.close();
        }
        return null;
    }

    /**
     * Writes ten localized column titles as the first CSV row. Their order must match the fields
     * written by writeRow and the indexes read by importStream.
     */
    public static void writeCsvHeader(CsvWriter writer, Activity activity) throws IOException {

        writer.writeField(activity.getResources().getString(R.string.csv_date));
        writer.writeField(activity.getResources().getString(R.string.csv_time));
        writer.writeField(activity.getResources().getString(R.string.csv_time_zone));
        writer.writeField(activity.getResources().getString(R.string.csv_barcode_type));
        writer.writeField(activity.getResources().getString(R.string.csv_barcode_value));
        writer.writeField(activity.getResources().getString(R.string.csv_favorite));
        writer.writeField(activity.getResources().getString(R.string.csv_date_utc));
        writer.writeField(activity.getResources().getString(R.string.csv_time_utc));
        writer.writeField(activity.getResources().getString(R.string.csv_name));
        writer.writeField(activity.getResources().getString(R.string.csv_notes));
        writer.endRow();
    }

    /**
     * Writes one cursor row either as a CSV record or, when asCsv is false, as the raw text plus
     * CRLF into line. The CSV path needs writer and the text path needs line.
     */
    public static void writeRow(StringBuilder line, CsvWriter writer, Cursor cursor, boolean asCsv) throws
            IOException {
        if (asCsv) {
            long epoch = cursor.getLong(3);
            Date date = new Date(epoch);

            SimpleDateFormat df1 = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            String dateFormatted = df1.format(date);
            String timeFormatted = df2.format(date);
            // Taken before the formatters switch to UTC, so this names the device's default time
            // zone.
            String zoneFormatted = df1.getTimeZone().getDisplayName();

            // UTC
            Calendar cal = Calendar.getInstance();
            // A Date is a fixed instant, so the calendar hands back the same instant and only the
            // formatters' zone changes what is printed. For epoch 0 the UTC fields are 01-01-1970
            // and 00:00:00.
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            Date d1 = cal.getTime();
            df1.setTimeZone(TimeZone.getTimeZone("UTC"));
            df2.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateUTC = df1.format(d1);
            String timeUTC = df2.format(d1);

            writer.writeField(nullToEmpty(dateFormatted)); // date
            writer.writeField(nullToEmpty(timeFormatted)); // time
            writer.writeField(nullToEmpty(zoneFormatted)); // time zone
            writer.writeField(nullToEmpty(cursor.getString(2))); // barcode type
            writer.writeField(nullToEmpty(cursor.getString(0))); // barcode value/text
            // The stored favorite value is written as is, so 0, 1 or 2 appear in the file; on
            // import only 1 counts as a favorite.
            writer.writeField(nullToEmpty(cursor.getString(5))); // favorite
            writer.writeField(nullToEmpty(dateUTC)); // date utc
            writer.writeField(nullToEmpty(timeUTC)); // time utc
            writer.writeField(nullToEmpty(cursor.getString(8))); // name
            writer.writeField(nullToEmpty(cursor.getString(4))); // notes

            writer.endRow();
        } else {
            line.append(nullToEmpty(cursor.getString(0)));
            line.append("\r\n");
        }
    }

    /**
     * Returns true only when a row with this id is found; a null cursor or any error gives false.
     */
    public static boolean itemExists(Activity activity, long id) {
        try (Cursor c = activity.getContentResolver().query(HistoryContract.CONTENT_URI,
                    new String[]{"id"},
                    "id=?", new String[]{"" + id}, null, null)) {

            if (c != null && c.moveToFirst()) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Chooses the rows to export and logs the request. An id of -1, or both times set, selects a
     * list query; any other id selects that single row. In a list query a set fromTime limits by
     * time, and with toTime as well only rows with favorite below 2 are kept. Without fromTime,
     * the favorite flag picks favorite >= 1 or < 2. Errors give a null cursor.
     */
    public static Cursor queryRecords(Activity activity, int id, boolean asCsv, boolean favorite, long fromTime, long toTime) {

        AnalyticsHelper.getInstance().logEventParams("save_history", "type", id >= 0 ? "item" : "list",
                "list", favorite ? "favorites" : "standard", "extension", asCsv ? "csv" : "txt");
        Cursor cursor = null;
        try {
            if (id == -1 || (fromTime >= 0 && toTime >= 0)) // whole list or a time range
            {
                // For id -1, fromTime 1000 and toTime 2000, the selection is a closed range with
                // the arguments 1000, 2000 and 2. For id -1 and fromTime -1 in the history list,
                // it is "favorite < ?" with 2.
                cursor = fromTime >= 0 ?
                        activity.getContentResolver().query(HistoryContract.CONTENT_URI, historyColumns,
                                "timestamp >= ? " +
                                        (toTime >= 0 ? " AND timestamp <= ? AND favorite < ? " : "")
                                , toTime >= 0 ? new String[]{"" + fromTime, "" + toTime, "2"} : new String[]{"" + fromTime}, "timestamp DESC")
                        :
                        activity.getContentResolver().query(HistoryContract.CONTENT_URI, historyColumns,
                                favorite ? "favorite >= ? " : "favorite < ? ", new String[]{favorite ? "1" : "2"}, "timestamp DESC");
            } else {
                cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, historyColumns,
                        "id =? ", new String[]{"" + id}, "timestamp DESC");
            }
        } catch (Throwable ignored) {
        }

        return cursor;
    }
    /**
     * Used before Android 10 to write the export into the public Downloads folder, under the app
     * folder and the list folder. It then announces the file to the media scanner and
     * DownloadManager and shows its path in a toast. Returns a file Uri, or null when the folder
     * can't be made or writing fails.
     */
    public static Uri exportToFile(Activity cont, int id, String fileName, boolean asCsv,
            boolean favorite, long fromTime, long toTime, Cursor cursor, ArrayList<HistoryRow> list) {

        if (cursor == null) {
            cursor = queryRecords(cont, id, asCsv, favorite, fromTime, toTime);
        }
        File parentFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                cont.getString(R.string.app_folder));

        File folder = new File(parentFile, cont.getString(favorite ? R.string.favorites_folder : R.string.history_folder));
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        File file = new File(folder, fileName != null ? cont.getString(R.string.named_file_name,
                fileName, System.currentTimeMillis(), asCsv ? "csv" : "txt") :
                cont.getString(favorite ? R.string.favorites_file_name : R.string.history_file_name, System.currentTimeMillis(), asCsv ? "csv" : "txt"));


        OutputStreamWriter out = null;
        try {
            if (asCsv) {
                final CsvWriter writer = new CsvWriterBuilder().forFile(file, Charset.forName("UTF-8"));
                writeCsvHeader(writer, cont);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (list != null) {
                            for (HistoryRow row : list) {
                                if (!row.selected || row.header) {
                                    continue;
                                }
                                if (cursor.moveToPosition(row.position)) {
                                    writeRow(null, writer, cursor, true);
                                }
                            }

                        } else {
                            do {
                                writeRow(null, writer, cursor, true);
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    }
                }
                writer.flush();
                writer.close();
            } else {
                // The text branch opens the file in append mode; the timestamped name usually
                // makes it a new file.
                out = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"));
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (list != null) {
                            for (HistoryRow row : list) {
                                if (!row.selected || row.header) {
                                    continue;
                                }
                                if (cursor.moveToPosition(row.position)) {
                                    StringBuilder line = new StringBuilder();

                                    writeRow(line, null, cursor, false);
                                    out.write(line.toString());
                                }
                            }

                        } else {
                            do {
                                StringBuilder line = new StringBuilder();
                                writeRow(line, null, cursor, false);
                                out.write(line.toString());
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    }
                }
            }

            // The scan broadcast makes the file visible to other apps, and addCompletedDownload
            // lists it under downloads with a notification.
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            cont.sendBroadcast(intent);

            Toast.makeText(cont, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            DownloadManager dm = (DownloadManager) cont.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.addCompletedDownload(file.getName(), cont.getString(R.string.app_folder), true, asCsv ? "text/comma-separated-values" : "text/*", file.getAbsolutePath(), file.length(), true);
            return uri;
        } catch (Throwable ignored) {
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Writes the export as a MediaStore Downloads entry under Downloads and the app folder. The
     * entry is inserted with IS_PENDING set, which hides it from other apps while it is written.
     * It is published afterwards by clearing IS_PENDING and DATE_EXPIRES.
     */
    public static Uri exportToMediaStore(Activity cont, int id, String fileName, boolean asCsv, boolean favorite, long fromTime, long toTime, Cursor cursor, ArrayList<HistoryRow> list) {
        if (cursor == null) {
            cursor = queryRecords(cont, id, asCsv, favorite, fromTime, toTime);
        }

        String relativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + cont.getResources().getString(R.string.app_folder);

        String name = fileName != null ? cont.getString(
                R.string.named_file_name,
                fileName, System.currentTimeMillis(), asCsv ? "csv" : "txt") :
                cont.getString(favorite ? R.string.favorites_file_name : R.string.history_file_name,
                        System.currentTimeMillis(), asCsv ? "csv" : "txt");

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, "" + name);
        contentValues.put(MediaStore.Downloads.MIME_TYPE, "text/" + (asCsv ? "csv" : "plain"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, relativePath);
            contentValues.put(MediaStore.Downloads.IS_PENDING, 1);
        }

        ContentResolver resolver = cont.getContentResolver();
        OutputStream outputStream;

        Uri uri = null;
        try {
            // Any failure here leaves the output stream null, so the writing block is skipped.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            outputStream = resolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            outputStream = null;
            e.printStackTrace();
        } catch (Throwable th) {
            outputStream = null;
        }
        if (outputStream != null) {
            OutputStreamWriter out = null;
            try {
                out = new OutputStreamWriter(outputStream);

                if (asCsv) {
                    final CsvWriter writer = new CsvWriterBuilder().forWriter(out);
                    writeCsvHeader(writer, cont);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            if (list != null) {
                                for (HistoryRow row : list) {
                                    if (!row.selected || row.header) {
                                        continue;
                                    }
                                    if (cursor.moveToPosition(row.position)) {
                                        writeRow(null, writer, cursor, true);
                                    }
                                }

                            } else {
                                do {
                                    writeRow(null, writer, cursor, true);
                                } while (cursor.moveToNext());
                                cursor.close();
                            }
                        }
                    }
                    writer.flush();
                    writer.close();
                } else {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            if (list != null) {
                                for (HistoryRow row : list) {
                                    if (!row.selected || row.header) {
                                        continue;
                                    }
                                    if (cursor.moveToPosition(row.position)) {
                                        StringBuilder line = new StringBuilder();
                                        writeRow(line, null, cursor, false);
                                        out.write(line.toString());
                                    }
                                }

                            } else {
                                do {
                                    StringBuilder line = new StringBuilder();
                                    writeRow(line, null, cursor, false);
                                    out.write(line.toString());
                                } while (cursor.moveToNext());
                                cursor.close();
                            }
                        }
                    }
                }

                // The toast shows the relative folder, not the file name.
                Toast.makeText(cont, relativePath, Toast.LENGTH_LONG).show();
                return uri;
            } catch (IOException ignored) {
                resolver.delete(uri, null, null);
                return uri;
            } catch (Throwable ignored) {
                return null;
            } finally {
                // This runs after each return above, so after a successful write the entry is
                // taken out of the pending state and observers of its Uri are notified.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                        contentValues.put(MediaStore.Downloads.IS_PENDING, 0);

                        contentValues.putNull(MediaStore.Downloads.DATE_EXPIRES);

                        resolver.update(uri, contentValues, null, null);
                    }
                    if (uri != null) {

                        resolver.notifyChange(uri, null);
                    }
                    if (out != null) {
                        out.close();
                        out.close();
                    }
                } catch (Throwable ign) {
                }
            }
        }
        // Reached only when no output stream was opened, since every path through the writing
        // block returns. An entry that was inserted is still taken out of the pending state.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                contentValues.put(MediaStore.Downloads.IS_PENDING, 0);
                contentValues.putNull(MediaStore.Downloads.DATE_EXPIRES);
                resolver.update(uri, contentValues, null, null);
            }
            if (uri != null) {
                resolver.notifyChange(uri, null);
            }
        } catch (Throwable ign) {
        }
        return uri;
    }

    /**
     * Lets the writers emit an empty field or line for a missing column.
     */
    public static String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Imports each Uri's CSV in order, then runs runnable. A SecurityException stops the loop;
     * when permissions aren't suppressed and READ_EXTERNAL_STORAGE is missing, the method asks for
     * it as exportIfPermitted does and still returns true. Null arguments or other errors return
     * false, and rows already inserted stay.
     */
    public static boolean importFromUris(Activity activity, ArrayList<Uri> uris,
                                         boolean suppressPermissions,
                                         int requestCode,
                                         boolean favorite, Runnable runnable) {
        if (activity != null && uris != null) {
            try {
                for (Uri uri : uris) {
                    // importStream closes each stream itself.
                    importStream(activity, activity.getContentResolver().openInputStream(uri), favorite);
                }
                runnable.run();
            } catch (SecurityException e) {
                if (!suppressPermissions && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            activity.getSharedPreferences("adafs", Context.MODE_PRIVATE).getBoolean("fadasd", true)) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                        activity.getSharedPreferences("adafs", Context.MODE_PRIVATE).edit().putBoolean("fadasd", false).apply();
                    }
                }
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Collects the Uris from ClipData, which can hold several, or else from the single data Uri,
     * and imports them. Returns the list only when importFromUris reports true, otherwise null;
     * with no Uris at all the import returns false and the result is null.
     */
    public static ArrayList<Uri> collectIntentUris(Activity activity, Intent intent, boolean suppressPermissions, int requestCode, Runnable runnable) {
        boolean imported = false;
        ArrayList<Uri> intentUris = null;
        if (activity != null && intent != null) {
            if (intent.getClipData() != null) {
                intentUris = new ArrayList<>(intent.getClipData().getItemCount());
                for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                    intentUris.add(intent.getClipData().getItemAt(i).getUri());
                }
            } else if (intent.getData() != null) {
                intentUris = new ArrayList<>(1);
                intentUris.add(intent.getData());
            }
            // request code 17 imports the entries as favorites
            imported = HistoryManager.importFromUris(activity, intentUris, suppressPermissions, requestCode, requestCode == 17, runnable);
        }
        return imported ? intentUris : null;
    }

    /**
     * Reads a CSV in the export layout and skips its first row as the header. Fields 0 and 1 give
     * the timestamp (MM-dd-yyyy HH:mm:ss, default zone), field 3 the format name, 4 the text, 5
     * the favorite value, 8 the name and 9 the notes. The stream is closed on every path.
     */
    public static void importStream(Activity activity, InputStream inputStream, boolean favorite) {
        final CsvReaderBuilder csvBuilder = new CsvReaderBuilder();
        try {
            final CsvReader reader = csvBuilder.forStream(inputStream, Charset.forName("UTF-8"));

            CsvRow row;
            boolean isHeader = true;
            while ((row = reader.nextRow()) != null) {
                if (isHeader) {
                    isHeader = false;
                    continue;
                }

                // Fields are copied by index, so a short row gives a shorter array, and each later
                // read checks the length first.
                String[] items = new String[row.getFieldCount()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = row.getField(i);
                }

                long timeStamp = 0;
                // A row with fewer than three fields, or a date that doesn't parse, ends up with
                // the current time instead.
                if (items.length >= 3) {
                    String str = items[0] + " " + items[1];
                    SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);

                    try {
                        Date d = f.parse(str);
                        timeStamp = d != null ? d.getTime() : 0;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (timeStamp == 0) {
                    timeStamp = System.currentTimeMillis();
                }
                String format = items.length >= 4 ? items[3] : null;
                String sourceText = items.length >= 5 ? items[4] : null;

                int isFav = 0;
                // A row becomes a favorite when field 5 is 1, or when it has at least six fields
                // and the import is for favorites; exported values 0 and 2 import as 0.
                if (items.length >= 6) {
                    if ("1".equals(items[5]) || favorite) {
                        isFav = 1;
                    }
                }
                String fileName = items.length >= 9 ? items[8] : null;
                String details = items.length >= 10 ? items[9] : null;
                // QR_CODE is only a starting value; valueOf below replaces it or throws.
                BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
                // rows with an unknown format or that fail to insert are skipped
                try {
                    barcodeFormat = BarcodeFormat.valueOf(format);
                    ScanResult rawResult = new ScanResult(sourceText, null, barcodeFormat);
                    // The display text is recomputed from the parsed content rather than read from
                    // the file.
                    com.google.zxing.client.result.ParsedResult parsedResult = ParsedResultFactory.parseResult(rawResult);
                    String parsedText = parsedResult.getDisplayResult();
                    HistoryManager.insertItem(activity, sourceText, format, parsedText, timeStamp, isFav, 0, fileName, details);
                } catch (Throwable ignored) {
                }
            }
            reader.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the row's name column; any error is ignored.
     */
    public static void renameItem(Activity activity, long id, String name) {
        try {
            AnalyticsHelper.getInstance().logEventParams("history_rename");
            ContentValues value = new ContentValues();
            value.put("name", name);
            activity.getContentResolver().update(
                    HistoryContract.CONTENT_URI,
                    value, "id =? ", new String[]{"" + id});
        } catch (Throwable th) {
        }
    }

    /**
     * Writes add straight into the favorite column, so callers pass 0, 1 or 2. The analytics event
     * logs any positive value, including 2, as a mark.
     */
    public static void setFavorite(Activity activity, long id, int add) {
        try {
            AnalyticsHelper.getInstance().logEventParams("favorite_action", "action",
                    add > 0 ? "mark_favorite" : "remove_favorite");

            ContentValues value = new ContentValues();
            value.put("favorite", add);
            activity.getContentResolver().update(HistoryContract.CONTENT_URI, value, "id =? ", new String[]{"" + id});
        } catch (Throwable th) {
        }
    }
}
