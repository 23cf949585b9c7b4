/*
 * Popup window holding a vertical list of two icons, built at construction from the options_popup
 * layout. Clicks are passed through to the inner IconAdapter, so callers receive row positions 0
 * and 1.
 */
package app.qrcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;

public class IconMenuPopup extends PopupWindow {
    private RecyclerView recyclerView;
    private Context context;
    private IconAdapter adapter;
    public IconMenuPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.options_popup, null);
        recyclerView = view.findViewById(R.id.rv_options);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Row order fixes the reported positions: 0 for the first drawable, 1 for the second.
        adapter = new IconAdapter(new int[]{R.drawable.ic_share_white_24dp, R.drawable.ic_save_24dp});
        recyclerView.setAdapter(adapter);
        setContentView(view);
    }
    /**
     * The adapter is created by initView from the constructor, so it exists before any caller can
     * reach this method.
     */
    public void setOnItemClickListener(IconAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
