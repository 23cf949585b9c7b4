/*
 * Builds the main screen's chrome. setupMainScreen looks up the toolbar, camera menu and drawer
 * views into a new NavigationViews and wires their clicks to BarcodeCaptureActivity methods. It
 * then installs the toolbar as the action bar with a drawer toggle and fills the drawer.
 * populateDrawer creates the six drawer entries and an adapter over them, and resetDrawer reruns
 * it to rebuild the drawer. createCustomTabsIntent builds a themed Custom Tabs intent.
 */
package app.drawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.mobile.qrcodereader.R;

import util.ArrayUtils;

import app.settings.AnalyticsHelper;
import host.Callback;

import java.util.ArrayList;

public class ScreenSetup {
    public static CustomTabsIntent createCustomTabsIntent(Activity act) {
        // Colors come from the theme's primary attribute and the inverse color resource. The close
        // button uses the back_arrow drawable as a bitmap.
        return new CustomTabsIntent.Builder()
                .setToolbarColor(ArrayUtils.getThemeColor(act, androidx.appcompat.R.attr.colorPrimary))
                .setSecondaryToolbarColor(act.getResources().getColor(R.color.color_inverse))
                .setCloseButtonIcon(ArrayUtils.getBitmap(act, R.drawable.back_arrow))
                .build();
    }

    public static void resetDrawer(NavigationViews navigationViews, final AppCompatActivity activity) {
        // The old adapter is dropped, and populateDrawer builds new entries, re-reading the label
        // strings. The new adapter's highlighted row starts back at index 0, so a later
        // updateForScreen call is needed to restore the highlight.
        navigationViews.drawerList.setAdapter(null);
        populateDrawer(navigationViews, activity);
    }

    public static NavigationViews setupMainScreen(final BarcodeCaptureActivity activity, SharedPreferences globalPrefs) {
        // Logs the theme in use as dark or light, based on the night bits of the current
        // configuration.
        AnalyticsHelper.getInstance().logEventParams("theme", "type",
                NavigationViews.isDarkTheme(activity.getResources().getConfiguration()) ? "dark" : "light");

        final NavigationViews navigationViews = new NavigationViews(activity);

        // TOOLBAR
        //
        navigationViews.drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Every lookup below must succeed, because later code dereferences these fields without
        // null checks.
        navigationViews.drawerList = activity.findViewById(R.id.left_drawer);
        navigationViews.toolbar = activity.findViewById(R.id.my_toolbar);
        navigationViews.extraActionButton = navigationViews.toolbar.findViewById(R.id.extra_action_button);
        navigationViews.backButton = navigationViews.toolbar.findViewById(R.id.back_button);
        navigationViews.titleView = navigationViews.toolbar.findViewById(R.id.toolbar_title);
        navigationViews.contextMenuButton = navigationViews.toolbar.findViewById(R.id.context_menu);
        navigationViews.cameraMenu = navigationViews.toolbar.findViewById(R.id.camera_menu);
        final ImageButton flashButton = navigationViews.cameraMenu.findViewById(R.id.toggle_flash);
        // The flash icon starts off; only the toggleTorch callback or a camera flip changes it.
        flashButton.setImageResource(R.drawable.flash_off);

        navigationViews.cameraMenu.findViewById(R.id.scan_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pickGalleryImage();
            }
        });

        navigationViews.contextMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showContextMenu(v);
            }
        });

        navigationViews.extraActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onExtraAction(v);
            }
        });

        navigationViews.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleTorch(new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean param) {
                        // The icon follows the Boolean the activity reports back rather than a
                        // local flag, so it shows the actual torch result.
                        flashButton.setImageResource(param ? R.drawable.flash_on : R.drawable.flash_off);
                    }
                });
            }
        });

        navigationViews.bulkScanButton = navigationViews.cameraMenu.findViewById(R.id.bulk_scan);
        // The button is shown only when the bulk-mode preference is on, which defaults to off. Its
        // selected state mirrors the activity's current bulkMode.
        navigationViews.bulkScanButton.setVisibility(globalPrefs.getBoolean("g_preferences_bulk_mode", false) ? View.VISIBLE : View.GONE);
        navigationViews.bulkScanButton.setSelected(activity.bulkMode);
        navigationViews.bulkScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the activity's bulkMode and the button's selected state together. The
                // toast appears only when switching bulk mode on.
                activity.bulkMode = !activity.bulkMode;
                navigationViews.bulkScanButton.setSelected(activity.bulkMode);
                if (activity.bulkMode) {
                    Toast.makeText(activity, R.string.preferences_bulk_scan, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Selected or pressed shows the accent color, anything else white; this is the same list
        // as NavigationViews.tintBulkScanButton.
        ImageViewCompat.setImageTintList(navigationViews.bulkScanButton, new ColorStateList(
                new int[][]{ new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_selected}},
                new int[]{ArrayUtils.getThemeColor(activity, R.attr.colorAccent), ArrayUtils.getThemeColor(activity, R.attr.colorAccent), activity.getResources().getColor(android.R.color.white)}
        ));

        navigationViews.cameraMenu.findViewById(R.id.flip_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash icon is set back to off whenever the camera is switched.
                flashButton.setImageResource(R.drawable.flash_off);
                activity.switchCamera();
            }
        });

        // This must come before getSupportActionBar, which returns the toolbar-backed bar only
        // after this call. The built-in title is hidden because titleView inside the toolbar shows
        // the title.
        activity.setSupportActionBar(navigationViews.toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // drawer.
        //
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                activity,                  /* host Activity */
                navigationViews.drawerLayout,         /* DrawerLayout object */
                navigationViews.toolbar,
                R.string.app_name,  /* "open drawer" description */
                R.string.app_name  /* "close drawer" description */
        );
        // The same app_name string serves as both the open and the close description. Registering
        // the toggle as a drawer listener and then calling syncState keeps the toolbar icon
        // matched to whether the drawer is open.
        navigationViews.drawerToggle = drawerToggle;
        navigationViews.drawerLayout.addDrawerListener(drawerToggle);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        drawerToggle.syncState();
        // Needs drawerLayout and drawerList, both assigned above.
        populateDrawer(navigationViews, activity);

        return navigationViews;
    }

    /**
     * The activity must be a BarcodeCaptureActivity, because every entry casts it when clicked.
     */
    public static void populateDrawer(final NavigationViews views, final AppCompatActivity activity) {
        // The entry order fixes the positions that NavigationViews.updateForScreen highlights: 0
        // scan, 1 scan photo, 2 favorites, 3 history, 4 create, 5 settings.
        final ArrayList<MenuEntry> list = new ArrayList<>(6);
        // Each entry logs a navigation event with its own type, opens its screen through the
        // activity and closes the drawer.
        list.add(new MenuEntry(activity.getString(R.string.drawer_entry_scan), R.drawable.d_scan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.getInstance().logEventParams("navigation", "type", "scan");
                ((BarcodeCaptureActivity) activity).showMainScreen();
                views.drawerLayout.closeDrawers();
            }
        }));
        list.add(new MenuEntry(activity.getString(R.string.drawer_entry_scan_photo), R.drawable.d_scan_image, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.getInstance().logEventParams("navigation", "type", "scan_gallery");
                ((BarcodeCaptureActivity) activity).pickGalleryImage();
                views.drawerLayout.closeDrawers();
            }
        }));
        // Favorites and history both open the batch result screen; the final argument is true here
        // and false for history.
        list.add(new MenuEntry(activity.getString(R.string.drawer_entry_favorites), R.drawable.d_favorites, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.getInstance().logEventParams("navigation", "type", "favorites");
                ((BarcodeCaptureActivity) activity).showBatchResultFragment(-1, -1, -1, true);
                views.drawerLayout.closeDrawers();
            }
        }));
        list.add(new MenuEntry(activity.getString(R.string.drawer_entry_history), R.drawable.d_history, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.getInstance().logEventParams("navigation", "type", "history");
                ((BarcodeCaptureActivity) activity).showBatchResultFragment(-1, -1, -1, false);
                views.drawerLayout.closeDrawers();
            }
        }));
        list.add(new MenuEntry(activity.getString(R.string.drawer_entry_create2), R.drawable.d_create, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.getInstance().logEventParams("navigation", "type", "create_qr");
                ((BarcodeCaptureActivity) activity).openCreateScreen(false);
                views.drawerLayout.closeDrawers();
            }
        }));
        list.add(new MenuEntry(activity.getString(R.string.drawer_entry_settings), R.drawable.d_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.getInstance().logEventParams("navigation", "type", "settings");
                ((BarcodeCaptureActivity) activity).showSettingsFragment(false);
                views.drawerLayout.closeDrawers();
            }
        }));
        // Row clicks are dispatched by position to the entry's listener. The list is the same one
        // the adapter shows, so the positions line up.
        views.drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list.get(position).action.onClick(view);
            }
        });
        NavMenuAdapter adapter = new NavMenuAdapter(activity, list);
        views.drawerList.setAdapter(adapter);
    }
}
