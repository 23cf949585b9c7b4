/*
 * Holds one drawer row's label, icon resource id and click handler, read by NavMenuAdapter and the
 * drawer's item listener.
 */
package app.drawer;

import android.view.View;

public class MenuEntry {
    public String label;
    public int iconRes;
    public View.OnClickListener action;

    public MenuEntry(String label, int iconRes, View.OnClickListener action) {
        this.label = label;
        this.iconRes = iconRes;
        this.action = action;
    }
}
