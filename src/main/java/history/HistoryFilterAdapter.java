/*
 * List adapter for twelve history filter entries, each an icon and title taken at the same index
 * from two parallel static arrays. Selection state lives in the selected array; toggleSelection
 * flips one entry and notifies the list, which calls getView again to redraw. getView reuses row
 * views through a ViewHolder kept in the view tag, building the color state lists only when a row
 * is first inflated.
 */
package history;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.drawer.NavigationViews;
import util.ArrayUtils;

import com.mobile.qrcodereader.R;

public class HistoryFilterAdapter extends BaseAdapter {

  Context context;
  /**
   * Indexed in step with titleResIds and selected; getCount reads this length, so all three arrays
   * must stay the same size.
   */
  public static Integer[] iconResIds = {R.drawable.icon_weblink, R.drawable.icon_plaintext, R.drawable.icon_connect, R.drawable.icon_product,
      R.drawable.icon_barcode, R.drawable.icon_phone, R.drawable.icon_contact, R.drawable.icon_isbn, R.drawable.icon_email, R.drawable.icon_sms,
      R.drawable.icon_location, R.drawable.icon_calendar};

  public static Integer[] titleResIds = {R.string.title_result_uri, R.string.title_result_text, R.string.title_result_wifi, R.string.title_result_product,
      R.string.title_result_barcode, R.string.title_result_tel, R.string.title_result_addressbook, R.string.title_result_isbn, R.string.title_result_email_address,
      R.string.title_result_sms, R.string.title_result_geo, R.string.title_result_calendar};

  /**
   * One flag per entry, all unselected at start.
   */
  boolean[] selected = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};

  public HistoryFilterAdapter(Context context) {
    super();
    this.context = context;
  }

  /**
   * Position must be 0-11, or the array access throws ArrayIndexOutOfBoundsException.
   */
  public void toggleSelection(int position){
    selected[position] = !selected[position];
    notifyDataSetChanged();
  }

  @Nullable
  @Override
  public CharSequence[] getAutofillOptions() {
    return new CharSequence[0];
  }

  @Override
  public int getCount() {
    return iconResIds.length;
  }

  @Override
  public Object getItem(int position) {
    // Returns the boxed icon resource id; getView casts it back to Integer.
    return iconResIds[position];
  }

  @Override
  public long getItemId(int position) {
    // Position doubles as the row id.
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    // Only new rows are inflated and styled; recycled rows reuse the holder stored in their tag.
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.fragment_his_filter, viewGroup, false);
      holder = new ViewHolder();

      holder.title = view.findViewById(R.id.title);
      holder.icon = view.findViewById(R.id.icon);

      // The first matching state wins: selected rows get the theme accent color, unselected the
      // standard text color.
      holder.title.setTextColor(new ColorStateList(
          new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
          new int[]{ArrayUtils.getThemeColor(context, R.attr.colorAccent), context.getResources().getColor(R.color.nav_bar_std_txt_color)}
      ));

      NavigationViews.setImageTint(holder.icon, new ColorStateList(
          new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
          new int[]{ArrayUtils.getThemeColor(context, R.attr.colorAccent), context.getResources().getColor(R.color.nav_bar_std_icon_color)}
      ));

      holder.container = view.findViewById(R.id.container);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    Integer iconResId = (Integer) getItem(position);
    Integer titleResId = titleResIds[position];

    holder.title.setText(titleResId);
    holder.icon.setImageResource(iconResId);

    // Applied on every call because a recycled row may still show another position's state.
    boolean checked = selected[position];

    holder.container.setBackgroundColor(context.getResources().getColor(
        checked ? R.color.nav_bar_sel_bg : R.color.nav_bar_std_bg
    ));
    // Setting selected switches the title and icon to the selected colors of their state lists.
    holder.title.setSelected(checked);
    holder.icon.setSelected(checked);

    return view;
  }

  /**
   * Caches the row's child views so findViewById runs once per inflated row.
   */
  class ViewHolder{
    public TextView title;
    public ImageView icon;
    public ViewGroup container;
  }


}
