/*
 * Shows a fixed array of drawable resource ids as a list of clickable icons in a RecyclerView.
 * Each bound row takes its image from the id at its position. Taps go to one listener, set through
 * setOnItemClickListener, along with that position; while no listener is set, taps do nothing.
 */
package app.qrcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
    /**
     * Drawable resource ids, one per row; the array length is the item count.
     */
    private int[] iconIds;
    private OnItemClickListener listener;
    public IconAdapter(int[] iconIds) {
        this.iconIds = iconIds;
    }
    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent,
                false);
        return new IconViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, final int position) {
        int iconId = iconIds[position];
        holder.iconView.setImageResource(iconId);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so a listener set after binding still
                // receives taps.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return iconIds.length;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public static class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        public IconViewHolder(View itemView) {
            super(itemView);
            // Finds the image view once per holder, so binding does not search the row layout each
            // time.
            iconView = itemView.findViewById(R.id.icon_item);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
