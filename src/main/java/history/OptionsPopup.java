/*
 * Popup menu showing a vertical list of action icons picked by two flags. The constructor builds
 * the view and IconAdapter at once, so setOnItemClickListener can be called right after
 * construction, and clicks reach the listener through that adapter.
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

public class OptionsPopup extends PopupWindow {

  private RecyclerView recyclerView;
  private IconAdapter adapter;
  private Context context;
  private boolean showClear;
  private boolean showShare;

  public OptionsPopup(Context context, boolean showClear, boolean showShare) {
    super(context);
    this.context = context;
    this.showClear = showClear;
    this.showShare = showShare;

    setupView();
  }

  private void setupView() {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.options_popup, null);

    recyclerView = view.findViewById(R.id.rv_options);
    recyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    // showShare wins when both flags are set, giving export txt, export csv and share with no
    // clear icon; with neither flag an import entry is added instead.
    if (showShare) {
      adapter = new IconAdapter(
          new int[]{R.drawable.export_txt, R.drawable.export_csv, R.drawable.d_share});
    } else if (showClear){
      adapter = new IconAdapter(
          new int[]{R.drawable.clearhistory, R.drawable.export_txt, R.drawable.export_csv});
    } else {
      adapter = new IconAdapter(
          new int[]{R.drawable.clearhistory, R.drawable.import_csv, R.drawable.export_txt, R.drawable.export_csv});
    }

    recyclerView.setAdapter(adapter);
    setContentView(view);
  }

  /**
   * Which action a clicked item stands for depends on the icon list chosen in setupView.
   */
  public void setOnItemClickListener(IconAdapter.OnItemClickListener onItemClickListener) {
    adapter.setOnItemClickListener(onItemClickListener);
  }
}
