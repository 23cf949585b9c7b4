/*
 * Base RecyclerView adapter over a Cursor. A private DataSetObserver registered on the current
 * cursor sets dataValid true on change and false on invalidation; swapCursor moves that
 * registration from the old cursor to the new one and hands the old cursor back to the caller.
 */
package history;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter backed by a Cursor that tracks whether the cursor data is currently valid.
 */

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    private Context context;
    private DataSetObserver observer;

    protected boolean dataValid;


    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        // Data is valid only when a cursor exists.
        dataValid = this.cursor != null;
        observer = new ChangeObserver();

        if (this.cursor != null)
            this.cursor.registerDataSetObserver(observer);
    }

    public Cursor getCursor() {
        return cursor;
    }


    protected Cursor swapCursor(Cursor cursor) {
        if (cursor == this.cursor) {
            // Null here means nothing changed; the caller must not treat it as an old cursor to
            // close.
            return null;
        }
        final Cursor oldCursor = this.cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        this.cursor = cursor;
        // Reset first so a null new cursor leaves dataValid false.
        dataValid = false;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            dataValid = true;
        }
        // The old cursor is returned still open; closing it is the caller's job.
        return oldCursor;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always on, so getItemId must return a stable
        // id per row.
        super.setHasStableIds(true);
    }

    private class ChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
        }
    }
}
