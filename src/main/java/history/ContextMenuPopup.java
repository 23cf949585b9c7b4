/*
 * Popup menu showing a vertical list of action icons whose set depends on the flags given to the
 * constructor. The constructor builds the view and IconAdapter at once, so setOnItemClickListener
 * and getHeight can be called any time after construction; clicks go to the listener set on that
 * adapter, and getHeight is derived from the adapter's item count.
 */
package history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.IconAdapter;

import com.mobile.qrcodereader.R;

public class ContextMenuPopup extends PopupWindow {

  private RecyclerView recyclerView;
  private IconAdapter adapter;
  private Context context;
  final boolean isFavorite;
  final boolean hasFavorites;
  final long from;
  final long to;

  public ContextMenuPopup(Context context, boolean isFavorite, boolean hasFavorites, long from, long to) {
    super(context);
    this.context = context;
    this.isFavorite = isFavorite;
    this.hasFavorites = hasFavorites;
    this.from = from;
    this.to = to;
    // Must run in the constructor: the two later methods dereference adapter without a null check.
    setupView();
  }

  private void setupView() {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.options_popup, null);

    recyclerView = view.findViewById(R.id.rv_options);
    // The icon list is fixed once built, so the RecyclerView size does not change with its
    // content.
    recyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    // A non-negative from gives four icons; otherwise a favorites icon, drawn by isFavorite, is
    // added only when hasFavorites, then create. Example: from = -1, hasFavorites true gives six
    // icons.
    if (from >= 0) {
      adapter = new IconAdapter(
          new int[]{R.drawable.clearhistory, R.drawable.export_txt, R.drawable.export_csv, R.drawable.d_share});
    } else {
      if (hasFavorites) {
        adapter = new IconAdapter(
            new int[]{R.drawable.clearhistory, R.drawable.export_txt, R.drawable.export_csv, R.drawable.d_share, isFavorite ? R.drawable.d_favorites_add : R.drawable.d_favorites, R.drawable.d_create});
      } else {
        adapter = new IconAdapter(
            new int[]{R.drawable.clearhistory, R.drawable.export_txt, R.drawable.export_csv, R.drawable.d_share, R.drawable.d_create});
      }
    }
    recyclerView.setAdapter(adapter);
    setContentView(view);
  }

  public void setOnItemClickListener(IconAdapter.OnItemClickListener onItemClickListener) {
    adapter.setOnItemClickListener(onItemClickListener);
  }

  @Override
  public int getHeight() {
    int pad = context.getResources().getDimensionPixelSize(R.dimen.context_menu_icon_pad);
    int size = context.getResources().getDimensionPixelSize(R.dimen.context_menu_icon_size);

    // Each row is icon size plus padding on both sides; e.g. 6 items, pad 8 px, size 48 px gives 6
    // × 64 = 384 px.
    return adapter.getItemCount() * ((pad * 2) + size);
  }
}
