/*
 * Connects ItemTouchHelper to HistoryAdapter: a left or right swipe on a scan row marks it pending
 * through animateRow, and vertical drags are allowed only when the adapter is reorderable. During
 * a drag, onMove moves the views and records the first source position and the latest target
 * position. clearView then reports the whole drag once through moveRow and resets that state.
 * Header rows can't be dragged or swiped, and rows can be dropped only on items. While swiping, a
 * background and a delete icon are drawn in the uncovered space.
 */
package history;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;

import app.drawer.NavigationViews;

public class HistoryTouchCallback extends ItemTouchHelper.SimpleCallback {
    private HistoryAdapter historyAdapter;
    /**
     * Adapter positions of the drag in progress, with -1 meaning no drag; clearView resets both.
     */
    int dragFrom = -1;
    int dragTo = -1;
    private Drawable deleteIcon;
    private final ColorDrawable deleteBackground;

    public HistoryTouchCallback(HistoryAdapter historyAdapter) {
        // Drag directions are zero when the adapter isn't reorderable, so only swiping remains.
        super(historyAdapter.reorderable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.historyAdapter = historyAdapter;
        this.deleteIcon = ContextCompat.getDrawable(historyAdapter.getHostContext(), R.drawable.clearhistory);
        NavigationViews.tintDrawable(this.deleteIcon, historyAdapter.getHostContext().getResources().getColor(R.color.nav_default));
        deleteBackground = new ColorDrawable(historyAdapter.getHostContext().getResources().getColor(R.color.bg_color));
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drops are allowed only onto item rows (type 0), never onto headers.
        return target.getItemViewType() == 0;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (((HistoryAdapter.BaseViewHolder) viewHolder).viewType == 1) {
            return 0;
        }
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (((HistoryAdapter.BaseViewHolder) viewHolder).viewType == 1) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View view = viewHolder.itemView;
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (dX > 0.0f) {
            // The background reaches 20 px past the swiped edge, so no gap shows at the view's
            // border.
            deleteBackground.setBounds(view.getLeft(), view.getTop(), view.getLeft() + ((int) dX) + 20, view.getBottom());
        } else if (dX < 0.0f) {
            deleteBackground.setBounds(view.getRight() + ((int) dX) - 20, view.getTop(), view.getRight(), view.getBottom());
        } else {
            deleteBackground.setBounds(0, 0, 0, 0);
        }
        deleteBackground.draw(canvas);
        // The icon is centered vertically, and the horizontal inset equals the vertical gap; for
        // example, a 160 px row and a 48 px icon give a 56 px margin on each side.
        int margin = (view.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int top = view.getTop() + ((view.getHeight() - deleteIcon.getIntrinsicHeight()) / 2);
        int bottom = deleteIcon.getIntrinsicHeight() + top;
        if (dX > 0.0f) {
            deleteIcon.setBounds(view.getLeft() + margin, top, view.getLeft() + margin + deleteIcon.getIntrinsicWidth(), bottom);
            deleteBackground.setBounds(view.getLeft(), view.getTop(), view.getLeft() + ((int) dX) + 20, view.getBottom());
        } else if (dX < 0.0f) {
            deleteIcon.setBounds((view.getRight() - margin) - deleteIcon.getIntrinsicWidth(), top, view.getRight() - margin, bottom);
            deleteBackground.setBounds(view.getRight() + ((int) dX) - 20, view.getTop(), view.getRight(), view.getBottom());
        } else {
            // With no horizontal offset, the zero-size background has already been drawn and
            // nothing else is needed.
            return;
        }
        deleteBackground.draw(canvas);
        deleteIcon.draw(canvas);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int adapterPosition = viewHolder.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        // Only the views are moved here; the adapter's rows and the cursor are left as they are
        // until clearView calls moveRow.
        this.historyAdapter.notifyItemMoved(adapterPosition, targetPosition);
        // The source is recorded once per drag, while the target follows each step, so many steps
        // add up to a single move.
        if (this.dragFrom == -1) {
            this.dragFrom = adapterPosition;
        }
        this.dragTo = targetPosition;
        return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || viewHolder == null || viewHolder.itemView == null) {
            return;
        }
        viewHolder.itemView.setAlpha(0.9f);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The row is only marked pending here; deleting it is up to the listener.
        this.historyAdapter.animateRow(viewHolder, viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int from = this.dragFrom;
        int to = this.dragTo;
        // Nothing is reported when the row ends where it started or when no onMove happened. The
        // state is reset and the alpha set in onSelectedChanged is restored.
        if (from != to && from >= 0 && to >= 0) {
            this.historyAdapter.moveRow(from, to);
        }
        this.dragFrom = -1;
        this.dragTo = -1;
        viewHolder.itemView.setAlpha(1.0f);
    }
}
