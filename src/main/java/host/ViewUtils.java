/*
 * Keeps a view's content clear of the host's bottom bar.
 */
package host;

import android.view.View;

public class ViewUtils {
    public static void applyBottomInset(View view, int inset) {
        view.setPadding(0, 0, 0, inset);
    }
}
