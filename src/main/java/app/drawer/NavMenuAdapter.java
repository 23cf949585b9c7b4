/*
 * Feeds MenuEntry rows into a ListView, inflating menu_entry rows and reusing them through a
 * ViewHolder kept in each view's tag. One index is marked as selected: its row gets a distinct
 * background, and its title and icon are set selected, so their color state lists switch to the
 * accent color. setSelectedIndex only records the index, so the caller must trigger a rebind to
 * show it.
 */
package app.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import com.mobile.qrcodereader.R;

import util.ArrayUtils;

import java.util.ArrayList;

public class NavMenuAdapter extends BaseAdapter {
    ArrayList<MenuEntry> items;
    Context context;
    /**
     * Starts at 0, so the first row is highlighted until told otherwise.
     */
    int selectedIndex = 0;

    public NavMenuAdapter(Context ctx, ArrayList<MenuEntry> items) {
        this.items = items;
        this.context = ctx;
    }

    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
    }

    @Nullable
    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    static class ViewHolder {
        public TextView title;
        public ImageView icon;
        public ViewGroup container;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.menu_entry, parent, false);
            holder = new ViewHolder();
            holder.title = v.findViewById(R.id.title);
            holder.icon = v.findViewById(R.id.icon);
            // The state lists are built once per inflated row. Selected maps to the theme accent
            // and anything else to the standard nav color; later binds only toggle the selected
            // flag.
            holder.title.setTextColor(new ColorStateList(
                    new int[][]{ new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}},
                    new int[]{ArrayUtils.getThemeColor(context, R.attr.colorAccent), context.getResources().getColor(R.color.nav_bar_std_txt_color)}
            ));
            ImageViewCompat.setImageTintList(holder.icon, new ColorStateList(
                    new int[][]{ new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}},
                    new int[]{ArrayUtils.getThemeColor(context, R.attr.colorAccent), context.getResources().getColor(R.color.nav_bar_std_icon_color)}
            ));
            holder.container = v.findViewById(R.id.container);

            v.setTag(holder);
        } else {
            // A recycled row carries the holder set in the inflate branch, so the lookups and
            // tinting are skipped.
            holder = (ViewHolder) v.getTag();
        }
        MenuEntry item = (MenuEntry) getItem(position);
        if (item != null) {
            holder.title.setText(item.label);
            holder.icon.setImageResource(item.iconRes);
            // Every bind resets the background and the selection, because a recycled row may have
            // been the selected one.
            holder.container.setBackgroundColor(context.getResources().getColor(position == selectedIndex ? R.color.nav_bar_sel_bg : R.color.nav_bar_std_bg));
            holder.title.setSelected(position == selectedIndex);
            holder.icon.setSelected(position == selectedIndex);
        }
        return v;
    }
}
