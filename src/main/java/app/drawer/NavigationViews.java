/*
 * Holds the toolbar, drawer and camera-menu views of the main screen and offers small operations
 * on them: visibility toggles, tinting, the title and action bar color, and drawer highlighting.
 * The view fields start null and are filled in by ScreenSetup.setupMainScreen, so the methods that
 * touch them assume setup ran first. updateForScreen ties the status bar color and the highlighted
 * drawer row to a screen tag, relying on the entry order built in ScreenSetup.populateDrawer.
 */
package app.drawer;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

import util.ArrayUtils;

import qr.create.CreateOptionFragment;

import app.settings.PrefsFragment;
import app.qrcode.QrCodeFragment;
import history.HistoryFragment;
import vision.CameraXFragment;

public class NavigationViews {
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ListView drawerList;
    ViewGroup cameraMenu;
    public ImageButton bulkScanButton;
    public Toolbar toolbar;
    BarcodeCaptureActivity activity;
    public ImageButton contextMenuButton;
    public TextView titleView;
    public ImageButton extraActionButton;
    public ImageButton backButton;

    public NavigationViews(BarcodeCaptureActivity activity) {
        this.activity = activity;
    }

    public static boolean isDarkTheme(Configuration config) {
        int uiMode = config.uiMode;
        // Masks the night bits of uiMode and compares them with NIGHT_YES, so both undefined and
        // no count as light.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setImageTint(final ImageView img, final ColorStateList tint) {
        ImageViewCompat.setImageTintList(img, tint);
        // Invalidating forces a redraw, so the new tint shows right away.
        img.invalidate();
    }

    public static void tintDrawable(Drawable img, int color) {
        // intentionally does nothing
    }

    public void updateTitle(String title, boolean trans) {
        if (activity.getSupportActionBar() != null) {
            // Transparent or the theme's primary color, resolved from the appcompat colorPrimary
            // attribute. Without a support action bar nothing changes, not even the title.
            ColorDrawable penColorDrawable = new ColorDrawable(trans ? activity.getResources().getColor(android.R.color.transparent) : ArrayUtils.getThemeColor(activity,
                    R.attr.colorPrimary));
            activity.getSupportActionBar().setBackgroundDrawable(penColorDrawable);
            titleView.setText(title);
        }
    }

    public boolean closeDrawerIfOpen() {
        if (drawerLayout != null) {
            // Returns true only when an open start drawer was closed. It returns false when there
            // is no drawer layout or the drawer was already shut.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        }
        return false;
    }

    public boolean isBulkScanShown() {
        return bulkScanButton.getVisibility() == View.VISIBLE;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void updateForScreen(String screenTag, Activity act) {
        try {
            Window window = act.getWindow();
            // Clearing the translucent flag and enabling system bar backgrounds is required for
            // setStatusBarColor to take effect. The camera screen gets black and every other tag
            // gets the primary color. Any failure is swallowed, so the highlighting below still
            // runs.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(CameraXFragment.logTag.equals(screenTag) ? ContextCompat.getColor(act,
                    android.R.color.black) : ArrayUtils.getThemeColor(act, R.attr.colorPrimary));
        } catch (Throwable e) {
            // ignore
        }

        // Indices follow the entry order in populateDrawer: 0 scan, 2 favorites, 3 history, 4
        // create, 5 settings. Index 1 (scan photo) is never chosen here. Example: the favorites
        // tag selects 2.
        if (CameraXFragment.logTag.equals(screenTag) || "MainResultFragment".equals(screenTag) || HistoryFragment.TAG_BATCH.equals(screenTag)) {
            ((NavMenuAdapter) drawerList.getAdapter()).setSelectedIndex(0);
        } else if (HistoryFragment.TAG_HISTORY.equals(screenTag)) {
            ((NavMenuAdapter) drawerList.getAdapter()).setSelectedIndex(3);
        } else if (HistoryFragment.TAG_FAVORITES.equals(screenTag)) {
            ((NavMenuAdapter) drawerList.getAdapter()).setSelectedIndex(2);
        } else if (PrefsFragment.TAG.equals(screenTag)) {
            ((NavMenuAdapter) drawerList.getAdapter()).setSelectedIndex(5);
        } else if (CreateOptionFragment.TAG.equals(screenTag) || QrCodeFragment.TAG.equals(screenTag) || QrCodeFragment.TAG_PREV.equals(screenTag) || QrCodeFragment.TAG_MY_QR.equals(
                screenTag)) {
            ((NavMenuAdapter) drawerList.getAdapter()).setSelectedIndex(4);
        } else {
            // Unknown tags keep the previous highlight and skip the rebind.
            return;
        }

        // force rebind.
        ((NavMenuAdapter) drawerList.getAdapter()).notifyDataSetChanged();
    }

    public void setBulkScanState(boolean visible, boolean bulkMode) {
        bulkScanButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The selected flag drives the button's tint list and marks bulk mode as on.
        bulkScanButton.setSelected(bulkMode);
    }

    public void setDrawerIndicator(boolean enabled) {
        if (activity.getSupportActionBar() != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    public void setExtraActionIcon(int icon) {
        extraActionButton.setImageResource(icon);
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContextMenuVisible(boolean visible) {
        contextMenuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExtraActionVisible(boolean visible) {
        extraActionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setCameraMenuHidden(boolean hidden) {
        // GONE removes the menu from the layout rather than just hiding it.
        cameraMenu.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void tintBulkScanButton(Activity act) {
        // States are matched in order. Selected, then pressed, get the accent color; only a button
        // that is both unselected and unpressed is white.
        ImageViewCompat.setImageTintList(bulkScanButton, new ColorStateList(
                new int[][]{ new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_selected}},
                new int[]{ArrayUtils.getThemeColor(act, com.mobile.qrcodereader.R.attr.colorAccent), ArrayUtils.getThemeColor(act, com.mobile.qrcodereader.R.attr.colorAccent), act.getResources().getColor(android.R.color.white)}
        ));
        bulkScanButton.invalidate();
    }
}
