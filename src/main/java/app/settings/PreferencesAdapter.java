/*
 * Drives the settings list from a fixed table of PrefItem rows, each keyed by a SharedPreferences
 * name. Rows are bound either as checkbox rows or, for one key, as a theme-colour grid. A tap
 * either flips a boolean pref or opens a single-choice dialog (theme mode, search engine, camera,
 * locale) whose handler writes the pref and re-binds that row through refreshItem. Every callback
 * indexes items by adapter position, so array order is list order. Camera labels and search-engine
 * names are loaded once in the constructor and shared by binding and dialogs.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ArrayUtils;

import com.prilano.barcodeapp.ui.AppSettings;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.mobile.qrcodereader.R;

import java.util.Arrays;
import java.util.HashMap;

class PreferencesAdapter extends  RecyclerView.Adapter<PreferencesAdapter.BaseViewHolder>
{
    FragmentActivity activity;
    SharedPreferences prefs;
    final int[] themeIds;
    Fragment fragment;
    String[] cameraNames;
    String[] searchEngines;
    private final PrefsFragment.ThemeChangeListener themeListener;

    /**
     * Order here is display order. Defaults carry the type each row reads: ints for dialog-picked
     * indices, Booleans for toggles, and a String for the locale, so changing a default's type
     * breaks the casts in onItemClick and onBindViewHolder.
     */
    private PrefItem items[] =
            {
                    new PrefItem("g_preferences_force_theme_preff_mode", R.string.theme, R.string.dark, 0),
                    new PrefItem("g_preferences_bulk_mode", R.string.preferences_bulk_scan, R.string.preferences_bulk_scan_desc, false),
                    new PrefItem("g_preferences_open_internal_browser", R.string.inapp_browser, -1, false),
                    new PrefItem("g_preferences_show_custom_url", R.string.custom_action, R.string.custom_action_explain, false),
                    new PrefItem("g_preferences_copy_to_clipboard", R.string.preferences_copy_to_clipboard_title, -1, !AppSettings.getInstance().isClipboardDisabled()),
                    new PrefItem("g_preferences_vibrate", R.string.preferences_vibrate_title, -1, false),
                    new PrefItem("g_preferences_play_beep", R.string.preferences_play_beep_title, -1, false),
                    new PrefItem("g_preferences_preferred_camera", R.string.settings_camera, R.string.settings_camera, 0),
                    new PrefItem("g_preferences_retrieve_url_data", R.string.preferences_retrieve_uri, R.string.preferences_retrieve_uri_desc, !AppSettings.getInstance().isUrlDataDisabled()),
                    new PrefItem("g_preferences_auto_focus", R.string.preferences_auto_focus_title, -1, true),
                    new PrefItem("g_preferences_touch_to_focus", R.string.preferences_touch_to_focus_title, R.string.preferences_touch_to_focus_summary, true),
                    new PrefItem("g_preferences_remember_duplicates", R.string.keep_duplicates, -1, true),
                    new PrefItem("g_preferences_save_to_history", R.string.history_explainer, -1, true),
                    new PrefItem("g_preferences_auto_load_link", R.string.preferences_auto_load_link_title, R.string.preferences_auto_load_link_summary, false),
                    new PrefItem("g_preferences_search_engine_selection", R.string.search_engine, R.string.search_engine, 0),
                    new PrefItem("g_search_locale", R.string.preferences_product_search_locale, -1, "com"),
            };

    private final PrefsFragment.IndexListener clickListener;

    /**
     * Paid-unlock flag, passed on unchanged to the theme grid's adapter.
     */
    boolean enabled = false;
    public PreferencesAdapter(FragmentActivity activity, Fragment fragment, int[] styles, SharedPreferences prefs, boolean isPaidUnlocked, PrefsFragment.IndexListener listener, PrefsFragment.ThemeChangeListener themeListener)
    {
        // The activity is cast to BarcodeCaptureActivity. When it reports an active scan flow, a
        // privacy-policy row is inserted through ArrayUtils.insert at index 11, shifting every
        // later row's position by one.
        if (activity != null && ((BarcodeCaptureActivity)activity).isScanFlowActive())
        {
            this.items = ArrayUtils.insert(items, new PrefItem("g_preferences_play_pp",R.string.privacy_policy_2,-1,true),11);
        }

        this.clickListener = listener;
        this.enabled = isPaidUnlocked;
        this.themeListener = themeListener;
        this.activity = activity;
        this.prefs = prefs;
        this.themeIds = styles;
        this.fragment = fragment;

        // The last entry of this array acts as the custom-engine option in both the search-engine
        // dialog handler and the row label.
        searchEngines = activity.getResources().getStringArray(R.array.search_engines);

        // There is one label per camera id, so index i of cameraNames is also the value stored as
        // the preferred camera.
        cameraNames = new String[Camera.getNumberOfCameras()];
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        // the first back-facing camera is marked as recommended
        boolean defaultCamera = false;
        for(int i = 0; i < cameraNames.length; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            // Example with cameras [front, back, back]: camera 1 gets the numbered label with 1,
            // camera 2 the recommended label with 2, and camera 3 the numbered label with 3,
            // because defaultCamera flips after the first back camera.
            cameraNames[i] = activity.getResources().getString((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) && !defaultCamera ? R.string.settings_camera_recommended : R.string.settings_camera_number, i+1);
            if (!defaultCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                defaultCamera = true;
        }
    }

    /**
     * Checkbox listener that logs the key and saves the checked state as a boolean. Dialog-driven
     * rows are skipped because their prefs hold ints; a boolean written there would make getInt
     * throw a ClassCastException on the next bind.
     */
    private void onSwitchChanged(int position, CompoundButton compoundButton, boolean checked)
    {
        AnalyticsHelper.getInstance().logEventParams("settings", "action", items[position].key);

        if ("g_preferences_search_engine_selection".equals(items[position].key)
                || "g_preferences_preferred_camera".equals(items[position].key)
                || "g_preferences_search_engine_selection".equals(items[position].key)
                || "g_preferences_force_theme_preff_mode".equals(items[position].key)
        )
        {
            // do nothing
        }
        else
        {
            prefs.edit().putBoolean(items[position].key, checked).apply();
        }
    }

    /**
     * Only a tick opens the custom-action dialog. By the time this click listener runs, the
     * checkbox has already toggled, so isChecked shows the new state and onSwitchChanged has
     * stored it.
     */
    private void onCustomUrlClicked(int position, boolean checked, View view)
    {
        AnalyticsHelper.getInstance().logEventParams("settings", "action", items[position].key);
        if (checked)
        {
            CustomActionDialog.showIn(fragment);
        }
    }

    /**
     * which is the dialog index: 0 maps to MODE_NIGHT_NO, 1 to MODE_NIGHT_YES, and anything else
     * (2, system default) to following the system. The raw index is what gets stored, and the bind
     * maps it back to a label the same way.
     */
    private void onThemeChosen(int position, DialogInterface dialogInterface, int which)
    {
        prefs.edit().putInt("g_preferences_force_theme_preff_mode", which).apply();
        AppCompatDelegate.setDefaultNightMode( which == 0 ? AppCompatDelegate.MODE_NIGHT_NO :
                which == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM );
        refreshItem(position);
        dialogInterface.dismiss();
    }

    /**
     * With five engines, which 4 opens CustomEngineDialog and leaves the stored index alone, while
     * 0 to 3 are stored and the row re-bound. In both cases the pick is logged and the dialog
     * closed.
     */
    private void onSearchEngineChosen(int position, DialogInterface dialogInterface, int which)
    {
        if (which == searchEngines.length-1)
        {
            CustomEngineDialog.showIn(fragment);
        }
        else
        {
            prefs.edit().putInt("g_preferences_search_engine_selection", which).apply();
            refreshItem(position);
        }

        AnalyticsHelper.getInstance().logEventParams("custom_search", which+"");
        dialogInterface.dismiss();
    }

    private void onCameraChosen(int position, DialogInterface dialogInterface, int which)
    {
        // The dialog index equals the camera id, because cameraNames is filled in id order.
        prefs.edit().putInt("g_preferences_preferred_camera",which).apply();
        refreshItem(position);
        dialogInterface.dismiss();
    }

    /**
     * Besides the general locale, this derives an Amazon domain and an eBay domain. Amazon uses
     * the code itself if it is listed, otherwise the buildLocaleDomainMap entry, otherwise "com".
     * eBay uses the code itself if listed, otherwise "com".
     */
    private void onLocaleChosen(String[] locales, int position, String[] amazonsLocales, String[] ebayLocales, DialogInterface dialogInterface, int which)
    {
        // Entries must start with a single dot, which is dropped here, for example ".de" becomes
        // "de". This matches the "." + domain lookup in onItemClick.
        String locale = locales[which].substring(1);

        prefs.edit().putString(items[position].key, locale)
                .apply();

        if (Arrays.asList(amazonsLocales).contains(locale))
        {
            prefs.edit().putString("g_search_locale_amazon", locale).apply();
        }
        else
        {
            HashMap<String,String> map =  buildLocaleDomainMap();

            // For example, if "at" is not in the Amazon list, the map gives "de"; a code in
            // neither the list nor the map stores "com".
            if (map.containsKey(locale))
                prefs.edit().putString("g_search_locale_amazon", map.get(locale)).apply();
            else
                prefs.edit().putString("g_search_locale_amazon", "com").apply();
        }

        if (Arrays.asList(ebayLocales).contains(locale))
        {
            prefs.edit().putString("g_search_locale_ebay", locale).apply();
        }
        else
        {
            prefs.edit().putString("g_search_locale_ebay", "com").apply();
        }

        dialogInterface.dismiss();
    }

    /**
     * Row-tap dispatcher keyed by the row's pref key. Dialog rows open their picker, the
     * custom-action row opens its dialog, the privacy row stops the scan flow, and every other row
     * flips its boolean. clickListener hears about each tap after its branch runs, which for
     * dialog rows is before the user has picked anything.
     */
    private void onItemClick(int position, View view)
    {
        AnalyticsHelper.getInstance().logEventParams("settings", "action", items[position].key);

        if ("g_search_locale".equals(items[position].key))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            int selected = 0;
            String selectedDomain = prefs.getString(items[position].key, (String) items[position].defaultValue);

            final String[] locales = activity.getResources().getStringArray(R.array.country_codes);

            // Preselects the entry matching the stored domain, for example stored "de" matches
            // ".de" ignoring case; if nothing matches, index 0 stays selected.
            for (int idx = 0; idx < locales.length; idx++)
            {
                if (locales[idx].equalsIgnoreCase("." + selectedDomain))
                {
                    selected = idx;
                    break;
                }
            }

            final String[] amazonLocales = activity.getResources().getStringArray(R.array.country_codes_az);
            final String[] ebayLocales = activity.getResources().getStringArray(R.array.country_codes_ebay);

            // A single tap saves and dismisses through onLocaleChosen, so the dialog offers only
            // Cancel.
            builder.setSingleChoiceItems(R.array.country_codes, selected, (dialog, which) -> onLocaleChosen(locales, position, amazonLocales, ebayLocales, dialog, which));
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        }
        else if ("g_preferences_force_theme_preff_mode".equals(items[position].key))
        {
            // theme mode picker
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Default 2 means system default when nothing is stored; the bind uses the same
            // default, so the label and the checked item agree.
            int selected = prefs.getInt("g_preferences_force_theme_preff_mode", 2);
            // Order must match onThemeChosen's mapping: 0 light, 1 dark, 2 system default.
            String themeNames[] =
                    {
                            activity.getResources().getString(R.string.light),
                            activity.getResources().getString(R.string.dark),
                            activity.getResources().getString(R.string.system_default),
                    };

            builder.setSingleChoiceItems(themeNames, selected, (dialog, which) -> onThemeChosen(position, dialog, which));
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        }
        else if ("g_preferences_search_engine_selection".equals(items[position].key))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            int selected = prefs.getInt("g_preferences_search_engine_selection", 0);
            builder.setSingleChoiceItems(R.array.search_engines, selected, (dialog, which) -> onSearchEngineChosen(position, dialog, which));
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        }
        else if ("g_preferences_preferred_camera".equals(items[position].key))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            int selected = prefs.getInt("g_preferences_preferred_camera", 0);
            // Labels come from the constructor's cameraNames, and the stored value preselects its
            // entry.
            builder.setSingleChoiceItems(cameraNames, selected, (dialog, which) -> onCameraChosen(position, dialog, which));
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        }
        else if ("g_preferences_show_custom_url".equals(items[position].key))
        {
            CustomActionDialog.showIn(fragment);
        }
        else if ("g_preferences_play_pp".equals(items[position].key))
        {
            // The cast assumes the host is BarcodeCaptureActivity, as in the constructor.
            if (activity != null)
            {
                ((BarcodeCaptureActivity)activity).stopScanFlow();
            }
        }
        else
        {
            // Flips the stored boolean, falling back to the table default, then re-binds so the
            // checkbox shows it. The bind calls setChecked before attaching its listener, so this
            // does not also trigger onSwitchChanged.
            boolean value = !prefs.getBoolean(items[position].key, (Boolean) items[position].defaultValue);
            prefs.edit().putBoolean(items[position].key, value).apply();
            refreshItem(position);
        }

        if (clickListener != null)
        {
            clickListener.onIndexSelected(position);
        }
    }

    @Override
    public int getItemCount()
    {
        // Includes the privacy row when the constructor inserted it, since items is replaced
        // there.
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 picks the theme-grid layout and holder, and 0 the checkbox row; only the
        // "g_current_light_theme" key yields 1.
        return "g_current_light_theme".equals(items[position].key) ? 1 : 0;
    }

    /**
     * Maps a country code to the Amazon domain used when that country is not in the Amazon list,
     * for example "pt" to "es", "ie" to "co.uk" and "co.in" to "in". A new map is built on each
     * call.
     */
    public HashMap<String,String> buildLocaleDomainMap()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad", "es");
        map.put("si", "de");
        map.put("sk", "de");
        map.put("al", "de");
        map.put("am", "de");
        map.put("at", "de");
        map.put("ba", "co.uk");
        map.put("bg", "de");
        map.put("ch", "de");
        map.put("cz", "de");
        map.put("dk", "de");
        map.put("ee", "de");
        map.put("fi", "de");
        map.put("ge", "de");
        map.put("gr", "co.uk");
        map.put("hr", "de");
        map.put("hu", "de");
        map.put("ie", "co.uk");
        map.put("is", "co.uk");
        map.put("li", "de");
        map.put("lt", "de");
        map.put("lu", "de");
        map.put("lv", "de");
        map.put("md", "co.uk");
        map.put("me", "co.uk");
        map.put("mk", "de");
        map.put("no", "de");
        map.put("pl", "de");
        map.put("pt", "es");
        map.put("ro", "co.uk");
        map.put("se", "de");
        map.put("rs", "co.uk");
        map.put("com.ua", "de");
        map.put("com.mt", "co.uk");
        map.put("com.gi", "co.uk");
        map.put("com.ua", "de");
        map.put("co.in", "in");

        return map;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
     {
         // Holders are recycled, so every listener is cleared before the row's state is set and
         // re-attached afterwards. Otherwise, restoring the checked state from prefs would fire
         // the listener left by whichever row last used this holder.
         if (holder.viewType == 1)
         {
            ThemesViewHolder view = (ThemesViewHolder) holder;

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float elementSize = activity.getResources().getDimension(R.dimen.theme_list_element_size);
            // Total horizontal margin is twice text_margin. For example, a 1080px display with a
            // 16px margin and 150px elements gives a width of 1048 and floor(1048/150) = 6
            // columns.
            float margin = (int) (activity.getResources().getDimension(R.dimen.text_margin) * 2);
            float width = dm.widthPixels - margin;
            int columns = (int) Math.max(1,Math.floor(width/elementSize));

            // use at least six columns
            if (columns < 6) columns = 6;

            // The offset is the spare width per column: with width 1048, element 150 and 6 columns
            // it is (1048 - 900) / 6, about 24.7px, used as each cell's bottom gap. It is 0 when
            // columns equals the theme count.
            float offset = columns == themeIds.length ? 0 : (width - elementSize * columns) / (columns * 1f);
            final float gap = Math.max(0, offset);
            // Decorations are cleared first because a recycled holder would otherwise gain one
            // more decoration on every bind.
            view.themesList.setAdapter(null);

            while (view.themesList.getItemDecorationCount() > 0)
                view.themesList.removeItemDecorationAt(0);

            view.themesList.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
                {
                    outRect.top = 0;
                    outRect.bottom = (int) (gap);
                }
            });

            GridLayoutManager layoutManager= new GridLayoutManager(activity, columns);
            view.themesList.setLayoutManager(layoutManager);
            // A new adapter is made on each bind, and it reads the current theme from prefs, so a
            // re-bind refreshes the mark.
            ThemePickerAdapter adapter = new ThemePickerAdapter(activity, themeIds, prefs, enabled, themeListener);
            view.themesList.setAdapter(adapter);
        }
        else
        {
            PreferenceViewHolder view = (PreferenceViewHolder) holder;

            // Detaching first stops setChecked below from reaching a listener bound for another
            // position.
            view.checkBox.setOnCheckedChangeListener(null);
            view.title.setText(items[position].titleRes);
            // A descRes of -1 marks a row without a description line.
            view.desc.setVisibility(items[position].descRes == -1 ? View.GONE : View.VISIBLE);

            if (items[position].descRes != -1)
            {
                int strRes;
                if ("g_preferences_force_theme_preff_mode".equals(items[position].key))
                {
                    int currentTheme = prefs.getInt("g_preferences_force_theme_preff_mode", 2);
                    strRes = currentTheme == 0 ? R.string.light : currentTheme == 1 ? R.string.dark :  R.string.system_default;

                    view.desc.setText(strRes);
                }
                else if ("g_preferences_search_engine_selection".equals(items[position].key))
                {
                    int selectedEngine = prefs.getInt("g_preferences_search_engine_selection", 0);

                    // An index at or past the last entry shows the stored custom engine string, or
                    // "" if there is none. With five engines, index 4 or more shows the custom
                    // string.
                    String engine = selectedEngine >= searchEngines.length-1  ? prefs.getString("g_preferences_search_engine_custom_string", "") : searchEngines[selectedEngine];

                    view.desc.setText(engine);
                }
                else if ("g_preferences_preferred_camera".equals(items[position].key))
                {
                    int selectedCamera = prefs.getInt("g_preferences_preferred_camera", 0);
                    // Indexes cameraNames directly, so the stored value must be below the device's
                    // camera count.
                    view.desc.setText(cameraNames[selectedCamera]);
                }
                else
                {
                    strRes = items[position].descRes;
                    view.desc.setText(strRes);
                }
            }

            if ("g_search_locale".equals(items[position].key) )
            {
                view.bigTitle.setText(items[position].titleRes);
            }

            // The ternary applies to the whole || chain. INVISIBLE keeps the row's layout space.
            // The custom-action row also hides its box while the stored URL is empty or equals the
            // R.string.http text.
            view.checkBox.setVisibility(
                    "g_search_locale".equals(items[position].key) ||
                    "g_preferences_preferred_camera".equals(items[position].key) ||
                    "g_preferences_search_engine_selection".equals(items[position].key) ||
                    "g_preferences_play_pp".equals(items[position].key) ||
                    // hidden while no custom URL has been entered
                    ("g_preferences_show_custom_url".equals(items[position].key) &&
                        (
                            activity.getResources().getString(R.string.http).equals(prefs.getString("g_preferences_custom_url_string", "")) ||
                            "".equals(prefs.getString("g_preferences_custom_url_string", ""))
                        )
                    ) ||
                    "g_preferences_force_theme_preff_mode".equals(items[position].key) ? View.INVISIBLE : View.VISIBLE);

            // The locale row shows bigTitle in place of the regular title.
            view.bigTitle.setVisibility(
                                "g_search_locale".equals(items[position].key)
                                ? View.VISIBLE : View.GONE);

            view.title.setVisibility(
                            "g_search_locale".equals(items[position].key)
                            ? View.GONE : View.VISIBLE);

            view.checkBox.setOnClickListener(null);


            // Dialog-driven rows hold int prefs, so they get no checked-change listener. The other
            // rows read their boolean with the table default before attaching the listener, so
            // setChecked does not write back.
            if ("g_search_locale".equals(items[position].key) ||
                    "g_preferences_preferred_camera".equals(items[position].key) ||
                    "g_preferences_search_engine_selection".equals(items[position].key) ||
                    "g_preferences_force_theme_preff_mode".equals(items[position].key))
            {
                view.checkBox.setOnCheckedChangeListener(null);
            }
            else
            {
                view.checkBox.setChecked(prefs.getBoolean(items[position].key, (Boolean) items[position].defaultValue));
                view.checkBox.setOnCheckedChangeListener((compoundButton, checked) ->onSwitchChanged(position, compoundButton, checked));

                if ("g_preferences_show_custom_url".equals(items[position].key))
                {
                    // For the custom-action row this is in addition to the checked-change
                    // listener, which still saves the boolean.
                    view.checkBox.setOnClickListener((v) -> onCustomUrlClicked(position, view.checkBox.isChecked(), v));
                }
            }

            view.root.setOnClickListener(null)
            ;
            // items never changes after the constructor, so the position captured here keeps
            // pointing at the same row.
            view.root.setOnClickListener((v) -> onItemClick(position, v));
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The layout is chosen by view type, and the type is stored on the holder because
        // onBindViewHolder reads it to pick its cast.
        View v = LayoutInflater.from(parent
                .getContext())
                .inflate((viewType == 1) ? R.layout.fragment_prefs_themes : R.layout.fragment_prefs_item, parent, false);

        BaseViewHolder holder = viewType == 1 ? new ThemesViewHolder(v) : new PreferenceViewHolder(v);
        holder.viewType = viewType;
        return holder;
    }

    void refreshItem(int position)
    {
        // Re-runs onBindViewHolder for one row so its label and checkbox show the pref just
        // written.
        notifyItemChanged(position);
    }

    /**
     * Common holder type so one adapter can serve both layouts; onCreateViewHolder sets viewType.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder
    {

        public int viewType = 0;
        public BaseViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holder for the theme-grid row; binding fills only themesList.
     */
    public class ThemesViewHolder extends BaseViewHolder
    {
        public final View root;
        public final TextView title;
        public final RecyclerView themesList;

        public ThemesViewHolder(View v)
        {
            super(v);
            this.root = v;
            title = v.findViewById(R.id.titleBig);
            themesList = v.findViewById(R.id.themes_list);
        }
    }

    /**
     * checkBox is found by the AppCompat checkbox id, so the row layout must use that id.
     */
    public class PreferenceViewHolder extends BaseViewHolder
    {
        public final View root;
        public final TextView title;
        public final TextView bigTitle;
        public final TextView desc;
        public final CheckBox checkBox;

        public PreferenceViewHolder(View v)
        {
            super(v);
            this.root = v;
            title = v.findViewById(R.id.title);
            desc = v.findViewById(R.id.desc);
            checkBox = v.findViewById(androidx.appcompat.R.id.checkbox);
            bigTitle = v.findViewById(R.id.titleBig);
        }
    }

}
