package app.qrcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;

public class ColorPopupWindow extends PopupWindow {

    private Context context;
    private RecyclerView recyclerView;
    private IconAdapter adapter;
    int[] colors;

    public ColorPopupWindow(Context context, int[] colors) {
        super(context);
        this.context = context;
        this.colors = colors;
        initView();
    }

    private void initView() {
        // Inflate the layout for the popup window
        View view = LayoutInflater.from(context).inflate(R.layout.item_drawer_color_item, null);

        // Initialize the RecyclerView and its adapter
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

		// Set LinearLayoutManager for the RecyclerView
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

        // Set up the adapter and attach it to the RecyclerView
        adapter = new IconAdapter(colors);
        recyclerView.setAdapter(adapter);

        // Set the content view of the popup window
        setContentView(view);
    }

    // Method to set the OnItemClickListener on the adapter
    public void setSelectionListener(IconAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
