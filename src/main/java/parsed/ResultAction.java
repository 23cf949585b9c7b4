/*
 * One action icon on the result screen. type tells MainResultFragment when to show it: 0 and 1
 * partner shops, 2 product search, 3 the custom action, 4 copy; other values always show.
 */
package parsed;

import android.widget.ImageView;

public class ResultAction {
    private final int iconRes;
    public final int labelResId;
    public final int actionId;
    public final short type;

    public ResultAction(int iconRes, int labelResId, int actionId, short type) {
        this.iconRes = iconRes;
        this.labelResId = labelResId;
        this.actionId = actionId;
        this.type = type;
    }

    public void setIcon(ImageView imageView) {
        imageView.setImageResource(iconRes);
    }
}
