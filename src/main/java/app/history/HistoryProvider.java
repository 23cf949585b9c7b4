/*
 * The history store: an SQLite table of scans behind the addresses of HistoryContract. Updating
 * STATS_URI with [source order, target order, source time, target time, source id] moves a
 * favourite to the target's place in the favourites order (sorting_order DESC).
 */
package app.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class HistoryProvider extends ContentProvider {
    /**
     * Only the helper is kept; SQLiteOpenHelper opens the database file lazily on the first
     * getReadableDatabase or getWritableDatabase call made by query, insert, delete or update.
     */
    private SQLiteOpenHelper database;

    static class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // Schema version 1, and onUpgrade does nothing, so raising this number would leave an
            // existing table exactly as it was.
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // favorite, created and sorting_order default to 0, so a row inserted without them is
            // not a favourite and sorts at 0; AUTOINCREMENT keeps ids of deleted rows from being
            // handed out again.
            db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, display TEXT,"
                    + " format TEXT, timestamp INTEGER, details TEXT, favorite INTEGER DEFAULT 0,"
                    + " created INTEGER DEFAULT 0, name TEXT, sorting_order INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        database = new Database(getContext());
        // Returning true reports the provider as loaded; no database work happens here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // MAX_SORTING_ORDER_URI ignores projection, selection and sort order and yields one row
        // with one column, which is NULL when the table is empty; any other address queries the
        // history table with the caller's arguments.
        Cursor cursor = HistoryContract.MAX_SORTING_ORDER_URI.equals(uri)
                ? database.getReadableDatabase().rawQuery("SELECT MAX(sorting_order) FROM history", null)
                : database.getReadableDatabase().query("history", projection, selection, selectionArgs, null, null, sortOrder);
        // Every cursor, the maximum included, watches CONTENT_URI, so the notice sent by changed()
        // after each insert, delete or update makes open lists reload.
        cursor.setNotificationUri(getContext().getContentResolver(), HistoryContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's insert returns -1 on failure; the change notice is still sent, and the caller
        // then gets null instead of a row address.
        long id = database.getWritableDatabase().insert("history", null, values);
        changed();
        // A new row with id 42 gives CONTENT_URI with /42 appended.
        return id < 0 ? null : ContentUris.withAppendedId(HistoryContract.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri is not looked at: only the selection decides which rows go, and a null selection
        // deletes every row.
        int count = database.getWritableDatabase().delete("history", selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        int count;
        // STATS_URI is a move, not a field update: values and selection are ignored, indexes 0 and
        // 1 give the source and target sorting orders and index 4 the moved row's id.
        if (HistoryContract.STATS_URI.equals(uri)) {
            long source = Long.parseLong(selectionArgs[0]);
            long target = Long.parseLong(selectionArgs[1]);
            // The shift and the placement run in one transaction, so no other reader sees the rows
            // half shifted.
            db.beginTransaction();
            try {
                // Moving 5 to 2: rows at 2..4 rise to 3..5, then the moved row takes 2. Moving 2
                // to 5: rows at 3..5 drop to 2..4, then it takes 5. Equal orders shift nothing.
                if (source > target) {
                    db.execSQL("UPDATE history SET sorting_order = sorting_order + 1 WHERE sorting_order >= ? AND sorting_order < ?",
                            new Object[]{target, source});
                } else {
                    db.execSQL("UPDATE history SET sorting_order = sorting_order - 1 WHERE sorting_order > ? AND sorting_order <= ?",
                            new Object[]{source, target});
                }
                db.execSQL("UPDATE history SET sorting_order = ? WHERE id = ?", new Object[]{target, selectionArgs[4]});
                db.setTransactionSuccessful();
            } finally {
                // endTransaction rolls back unless setTransactionSuccessful ran, so an exception
                // from either statement undoes the whole move.
                db.endTransaction();
            }
            // One is reported however many rows were shifted.
            count = 1;
        } else {
            count = db.update("history", values, selection, selectionArgs);
        }
        changed();
        return count;
    }

    private void changed() {
        // With no observer to skip, every observer of CONTENT_URI is told, including the cursors
        // registered in query.
        getContext().getContentResolver().notifyChange(HistoryContract.CONTENT_URI, null);
    }
}
