package app.qrcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.Drawables;
import res.Ids;
import res.Layouts;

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
        View view = LayoutInflater.from(context).inflate(Layouts.popupIconMenu, null);
        recyclerView = view.findViewById(Ids.iconList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new IconAdapter(new int[]{Drawables.icChoiceFirst, Drawables.icChoiceSecond});
        recyclerView.setAdapter(adapter);
        setContentView(view);
    }
    public void setOnItemClickListener(IconAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
