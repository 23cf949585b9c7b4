/*
 * Shows one colour swatch per colorRes entry and marks the swatch whose index equals the stored
 * "g_current_light_theme" (default 0). A tap logs the index and hands the adapter, position and
 * matching themeIds entry to the ThemeChangeListener. Saving the choice and refreshing the marks
 * happen outside this adapter. themeIds is indexed by swatch position, so it needs at least as
 * many entries as colorRes.
 */
package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;

class ThemePickerAdapter extends RecyclerView.Adapter<ThemePickerAdapter.ColorViewHolder>
{

    boolean enabled;
    final Activity activity;
    final SharedPreferences prefs;
    final int[] themeIds;
    /**
     * The length of this array sets the item count: six swatches.
     */
    public final int[] colorRes = new int[]
            {
                    R.color.colorPrimary,
                    R.color.colorPrimaryLight1,
                    R.color.colorPrimaryLight2,
                    R.color.colorPrimaryLight3,
                    R.color.colorPrimaryLight4,
                    R.color.colorPrimaryLight5,
            };

    private final PrefsFragment.ThemeChangeListener listener;

    public ThemePickerAdapter(Activity activity, int[] themeIds, SharedPreferences prefs, boolean isPaidUnlocked, PrefsFragment.ThemeChangeListener listener)
    {
        this.listener = listener;
        this.enabled = isPaidUnlocked;
        this.activity = activity;
        this.prefs = prefs;
        this.themeIds = themeIds;
    }

    int currentTheme()
    {
        return prefs.getInt("g_current_light_theme", 0);
    }


    @Override
    public void onBindViewHolder( ColorViewHolder holder, int position)
    {
        // The pref is read on every bind, so a notify after it is written moves the mark.
        int currentTheme = currentTheme();
        holder.selectedMark.setVisibility(currentTheme == position ? View.VISIBLE : View.GONE);
        ((GradientDrawable)holder.colorBg.getBackground()).setColor(activity.getResources().getColor(colorRes[position]));

        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a listener a tap does nothing, not even the log call.
                if (listener != null)
                {
                    AnalyticsHelper.getInstance().logEventParams("themes", "action", ""+position);
                    listener.onThemeChanged(ThemePickerAdapter.this, position, themeIds[position]);
                }
            }
        });
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent
                .getContext())
                .inflate(R.layout.theme_pick, parent, false);

        return new ColorViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return colorRes.length;
    }

    /**
     * The background of colorBg must be a GradientDrawable, because the bind casts it to set the
     * fill colour.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final View colorBg;
        public final View selectedMark;

        public ColorViewHolder(View v) {
            super(v);
            this.root = v;
            colorBg = v.findViewById(R.id.theme_color_bg);
            selectedMark = v.findViewById(R.id.theme_selected_mark);
        }
    }

}
