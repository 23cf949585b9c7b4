/*
 * A CursorLoader that runs its content query with the given projection, selection and sort order,
 * and also stores a Bundle given at construction for callers to read back.
 */
package history;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

/** A {@link CursorLoader} that also holds on to a {@link Bundle}. */
public class BundledCursorLoader extends CursorLoader {
    private final Bundle extras;

    public BundledCursorLoader(@NonNull Context context, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, Bundle extras) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.extras = extras;
    }

    /**
     * Returns the same Bundle reference passed to the constructor.
     */
    public Bundle getExtras() {
        return extras;
    }
}
