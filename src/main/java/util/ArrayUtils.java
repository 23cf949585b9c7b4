/*
 * Small view, theme and array helpers shared by the screens.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class ArrayUtils {
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute pointing at a color resource yields
        // the final color in value.data.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // The bitmap takes the drawable's intrinsic width and height, and the bounds set below
        // make the drawable fill it exactly.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /** Moves the view's content down by the given offset, below the host's overlaid toolbar. */
    public static void applyViewOffset(View view, int offset) {
        // Only the top padding changes; the left, right and bottom padding are kept.
        view.setPadding(view.getPaddingLeft(), offset, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Returns a new array one element longer. index may run from 0 to array.length; inserting x at
     * 1 into [a, b] gives [a, x, b].
     */
    public static <T> T[] insert(T[] array, T item, int index) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        // copyOf leaves the last slot empty, and this shifts the elements from index onward one
        // place right into it before the item fills the freed slot.
        System.arraycopy(array, index, result, index + 1, array.length - index);
        result[index] = item;
        return result;
    }
}
