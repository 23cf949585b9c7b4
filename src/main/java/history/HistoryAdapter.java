/*
 * Builds a RecyclerView list of scan history from a cursor, with day header rows between items
 * unless the list is reorderable, and with optional filtering by parsed result type. buildRows
 * maps each adapter position to a cursor position in the rows list. bindRow moves the shared
 * cursor to that position to fill either a header or an item view. Taps, long presses, the
 * favorite button, the reorder handle and the popup options menu are all forwarded to a
 * HistoryListener. The adapter also keeps selection-mode state, and it keeps pending flags for
 * rows that HistoryTouchCallback swipes away.
 */
package history;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.qrcodereader.R;

import app.history.HistoryManager;
import app.history.HistoryRow;
import app.qrcode.IconAdapter;
import app.settings.AnalyticsHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import barcode.ScanResult;

import recorder.ScanResultRecorder;

import parsed.ParsedResult;
import resulttype.ParsedResultType;

import result.ParsedResultFactory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Item view type 1 is a header row and type 0 is a scan row; onCreateViewHolder, bindRow and the
 * touch callback all rely on these two values.
 */
public class HistoryAdapter extends CursorRecyclerAdapter<HistoryAdapter.BaseViewHolder> {
    private Activity activity;
    public HistoryListener listener;
    private LayoutInflater inflater;
    public ItemTouchHelper touchHelper;
    /**
     * Display rows in adapter order, each pointing at a cursor position; a header row carries the
     * cursor position of the first item of its day, so it can read that item's timestamp.
     */
    public ArrayList<HistoryRow> rows;
    /**
     * When true, rows are laid out flat with no headers, the reorder handle is shown and the
     * favorite button is hidden.
     */
    boolean reorderable;
    /**
     * A value of zero or more blanks the header titles and hides the header menu; a negative value
     * shows both.
     */
    long filterTime;
    /**
     * Incremented or decremented on each selection toggle, and reset to zero by replaceCursor and
     * clearSelection.
     */
    int selectedCount;
    public boolean showDates;
    ScanResultRecorder resultRecorder;
    public boolean selectionMode;
    /**
     * Twelve flags indexed by result type, as laid out in matchesFilter; when null, every cursor
     * row is shown.
     */
    public boolean[] filters;

    public interface HistoryListener {
        void onFavoriteToggled(int id, int position, int isFavorite);

        void onOptionSelected(RecyclerView.ViewHolder holder, ContextMenuPopup popup, View anchor, int id,
                              int position, int option, int isFavorite,
                              String fileName, String title, String typeTitle,
                              long from, long to);

        void onRowClicked(int id);

        void onRowMoved(int sourceId, int sourceOrder, long sourceTime, int sourcePosition,
                        int targetId, int targetOrder, long targetTime, int targetPosition);

        void onSelectionChanged(boolean started, int id, int position);
    }

    /**
     * The context is cast to Activity, so it must be one. The fields are set before buildRows
     * because buildRows reads reorderable and filters; filters is still null here, so the first
     * build is unfiltered.
     */
    public HistoryAdapter(Context context, Cursor cursor, boolean reorderable, long filterTime) {
        super(context, cursor);
        this.selectedCount = 0;
        this.showDates = true;
        this.resultRecorder = new ScanResultRecorder();
        this.selectionMode = false;
        this.filters = null;
        this.reorderable = reorderable;
        this.filterTime = filterTime;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = (Activity) context;
        buildRows(cursor);
    }

    /**
     * Rebuilds rows from the start of the cursor; a null cursor leaves rows untouched and an empty
     * cursor leaves them cleared. Each row's position is the cursor index, counted even for rows
     * that the filter drops, so that moveToPosition can reach it later.
     */
    void buildRows(Cursor cursor) {
        if (cursor != null) {
            if (this.rows != null) {
                this.rows.clear();
            } else {
                // The capacity leaves room for one extra row beyond the cursor count, since header
                // rows are added alongside the items.
                this.rows = new ArrayList<>(cursor.getCount() + 1);
            }
            if (cursor.moveToFirst()) {
                // The reorderable layout adds one non-header row per included cursor row and never
                // adds headers.
                if (this.reorderable) {
                    int position = 0;
                    if (this.filters != null) {
                        do {
                            if (matchesFilter(cursor)) {
                                this.rows.add(new HistoryRow(position, false));
                            }
                            position++;
                        } while (cursor.moveToNext());
                        return;
                    }
                    do {
                        this.rows.add(new HistoryRow(position, false));
                        position++;
                    } while (cursor.moveToNext());
                    return;
                }
                // a header row is inserted whenever the day of the scan changes
                Calendar lastDay = null;
                HistoryRow historyRow = null;
                if (this.filters != null) {
                    int position = 0;
                    do {
                        if (matchesFilter(cursor)) {
                            long time = cursor.getLong(3);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            if (lastDay == null) {
                                historyRow = new HistoryRow(position, true);
                                this.rows.add(historyRow);
                                // A fresh Calendar is enough here, because setTimeInMillis below
                                // overwrites it with the current row's time.
                                lastDay = Calendar.getInstance();
                            } else if (calendar.get(Calendar.DAY_OF_YEAR) != lastDay.get(Calendar.DAY_OF_YEAR) || calendar.get(Calendar.YEAR) != lastDay.get(Calendar.YEAR)) {
                                historyRow = new HistoryRow(position, true);
                                this.rows.add(historyRow);
                                lastDay = Calendar.getInstance();
                            }
                            this.rows.add(new HistoryRow(position, false));
                            lastDay.setTimeInMillis(time);
                        }
                        position++;
                    } while (cursor.moveToNext());
                    return;
                }
                int position = 0;
                do {
                    long time = cursor.getLong(3);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    if (lastDay == null) {
                        historyRow = new HistoryRow(position, true);
                        this.rows.add(historyRow);
                        lastDay = Calendar.getInstance();
                    } else if (calendar.get(Calendar.DAY_OF_YEAR) != lastDay.get(Calendar.DAY_OF_YEAR) || calendar.get(Calendar.YEAR) != lastDay.get(Calendar.YEAR)) {
                        historyRow = new HistoryRow(position, true);
                        this.rows.add(historyRow);
                        lastDay = Calendar.getInstance();
                    }
                    this.rows.add(new HistoryRow(position, false));
                    lastDay.setTimeInMillis(time);
                    position++;
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Resets the selection count, swaps in the new cursor and rebuilds the rows from it, then
     * closes the cursor returned by swapCursor.
     */
    public void replaceCursor(Cursor cursor) {
        this.selectedCount = 0;
        Cursor oldCursor = swapCursor(cursor);
        if (cursor != null) {
            buildRows(cursor);
        }
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Returns false and does nothing when selection mode is off. With refresh false, only the mode
     * and the count are reset, and the rows' selected flags keep their values.
     */
    boolean clearSelection(boolean refresh) {
        if (!this.selectionMode) {
            return false;
        }
        this.selectionMode = false;
        if (refresh) {
            Iterator<HistoryRow> it = this.rows.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            notifyDataSetChanged();
        }
        this.selectedCount = 0;
        return true;
    }

    /**
     * Parses the row's text, format name (column 2) and time (column 3) into a result type, then
     * checks that type's flag: 0 URI, 1 text, 2 Wi-Fi, 3 product, 4 1D barcode, 5 phone, 6
     * contact, 7 ISBN, 8 email, 9 SMS, 10 geo, 11 calendar. Any other type never matches.
     */
    boolean matchesFilter(Cursor cursor) {
        ParsedResult parsedResult = ParsedResultFactory.makeResultHandler(this.activity, new ScanResult(cursor.getString(0), null, BarcodeFormat.valueOf(cursor.getString(2)), cursor.getLong(3)));
        return (parsedResult.getType() == ParsedResultType.URI && this.filters[0]) || (parsedResult.getType() == ParsedResultType.TEXT && this.filters[1]) || ((parsedResult.getType() == ParsedResultType.PRODUCT && this.filters[3]) || ((parsedResult.getType() == ParsedResultType.ADDRESSBOOK && this.filters[6]) || ((parsedResult.getType() == ParsedResultType.EMAIL_ADDRESS && this.filters[8]) || ((parsedResult.getType() == ParsedResultType.SMS && this.filters[9]) || ((parsedResult.getType() == ParsedResultType.GEO && this.filters[10]) || ((parsedResult.getType() == ParsedResultType.TEL && this.filters[5]) || ((parsedResult.getType() == ParsedResultType.CALENDAR && this.filters[11]) || ((parsedResult.getType() == ParsedResultType.WIFI && this.filters[2]) || ((parsedResult.getType() == ParsedResultType.ISBN && this.filters[7]) || (parsedResult.getType() == ParsedResultType.BARCODE1D && this.filters[4]))))))))));
    }

    /**
     * Called from a swipe; the row is marked pending only if its cursor position can still be
     * reached.
     */
    public void animateRow(RecyclerView.ViewHolder viewHolder, int position) {
        if (this.listener == null || this.rows == null || getCursor() == null || !getCursor().moveToPosition(this.rows.get(position).position)) {
            return;
        }
        markRowPending(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        if (getCursor() == null || this.rows == null || !this.dataValid) {
            return 0;
        }
        return this.rows.size();
    }

    /**
     * The adapter position is used as the id, and setHasStableIds below always passes true
     * whatever the caller asks.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return this.rows.get(position).header ? 1 : 0;
    }

    public Context getHostContext() {
        return this.activity;
    }

    /**
     * Checks both the adapter position and its mapped cursor position, then leaves the shared
     * cursor moved to that row before converting it to a Bundle.
     */
    public Bundle getItemArguments(int position) {
        if (getCursor() == null || this.rows == null || position < 0 || position >= this.rows.size()) {
            return null;
        }
        int cursorPosition = this.rows.get(position).position;
        if (cursorPosition < 0 || cursorPosition >= getCursor().getCount()) {
            return null;
        }
        getCursor().moveToPosition(cursorPosition);
        return HistoryManager.cursorToBundle(getCursor());
    }

    /**
     * Returns column 7, the value that the listener callbacks receive as the row id, or 0 when
     * either position is out of range; like getItemArguments, it moves the shared cursor.
     */
    public int getRowId(int position) {
        if (getCursor() == null || this.rows == null || position < 0 || position >= this.rows.size()) {
            return 0;
        }
        int cursorPosition = this.rows.get(position).position;
        if (cursorPosition < 0 || cursorPosition >= getCursor().getCount()) {
            return 0;
        }
        getCursor().moveToPosition(cursorPosition);
        return getCursor().getInt(7);
    }

    /**
     * A pending row is bound with animating set and all other binding skipped, so its view keeps
     * its state while the swipe plays out.
     */
    public void markRowPending(RecyclerView.ViewHolder viewHolder, int position) {
        if (this.listener == null || this.rows == null || getCursor() == null) {
            return;
        }
        this.rows.get(position).pending = true;
        notifyItemChanged(position);
    }

    /**
     * The analytics event is logged before the checks, so it is logged even when the move is not
     * reported. The id (column 7), the order (column 9) and the time (column 3) are read for the
     * source first; the cursor is then moved to the target, and the listener is called only if
     * both rows can be reached.
     */
    public void moveRow(int sourcePos, int targetPos) {
        AnalyticsHelper.getInstance().logEventParams("history_item_reorder");
        if (this.listener == null || this.rows == null || getCursor() == null || !getCursor().moveToPosition(this.rows.get(sourcePos).position)) {
            return;
        }
        int sourceId = getCursor().getInt(7);
        int sourceOrder = getCursor().getInt(9);
        long sourceTime = getCursor().getLong(3);
        if (getCursor().moveToPosition(this.rows.get(targetPos).position)) {
            int targetId = getCursor().getInt(7);
            int targetOrder = getCursor().getInt(9);
            long targetTime = getCursor().getLong(3);
            this.listener.onRowMoved(sourceId, sourceOrder, sourceTime, sourcePos, targetId, targetOrder, targetTime, targetPos);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        bindRow(baseViewHolder, getCursor(), position);
    }

    /**
     * Binding reuses the shared cursor, so it must be moved to the row's cursor position before
     * any column is read; for a header, this is the first item of its day.
     */
    public void bindRow(final BaseViewHolder baseViewHolder, Cursor cursor, final int rowPosition) {
        if (this.rows == null) {
            return;
        }
        final HistoryRow state = this.rows.get(rowPosition);
        baseViewHolder.animating = state.pending;
        if (baseViewHolder.animating) {
            return;
        }
        if (cursor.moveToPosition(state.position)) {
            String text = cursor.getString(0);
            String formatName = cursor.getString(2);
            long timestamp = cursor.getLong(3);
            final String savedName = cursor.getString(8);
            final int favoriteVal = cursor.getInt(5);
            final ScanResult scanResult = new ScanResult(text, null, BarcodeFormat.valueOf(formatName), timestamp);
            String titleText;
            if (baseViewHolder.viewType == 1) {
                // The header date and the popup file name are formatted in the medium date style
                // of the resource configuration's locale.
                DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM, this.activity.getResources().getConfiguration().locale);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);
                Calendar instance = Calendar.getInstance();
                // Today and yesterday are found by comparing both day-of-year and year.
                // Calendar.add moves across year ends, so a scan on December 31 seen on January 1
                // counts as yesterday.
                boolean isToday = calendar.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == instance.get(Calendar.YEAR);
                boolean isYesterday;
                if (!isToday) {
                    instance.add(Calendar.DAY_OF_YEAR, -1);
                    isYesterday = calendar.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == instance.get(Calendar.YEAR);
                } else {
                    isYesterday = false;
                }
                if (isToday) {
                    titleText = this.activity.getResources().getString(R.string.today);
                } else if (isYesterday) {
                    titleText = this.activity.getResources().getString(R.string.yesterday);
                } else {
                    titleText = dateInstance.format(calendar.getTime());
                }
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) baseViewHolder;
                ImageView menu = headerViewHolder.contextMenuButton;
                final String headerTitle = titleText;
                // Headers show no title while filterTime is zero or more, though headerTitle still
                // holds the text for the menu.
                if (this.filterTime >= 0) {
                    headerViewHolder.titleView.setText("");
                } else {
                    headerViewHolder.titleView.setText(titleText);
                }
                if (this.filterTime >= 0 || this.selectionMode) {
                    menu.setVisibility(View.GONE);
                } else {
                    menu.setVisibility(View.VISIBLE);
                }
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // from is midnight at the start of the header's day and to is the
                        // timestamp of that day's first item; the id is -1, which marks the call
                        // as coming from a header.
                        Calendar timeCal = Calendar.getInstance();
                        timeCal.setTimeInMillis(timestamp);
                        timeCal.set(Calendar.HOUR_OF_DAY, 0);
                        timeCal.set(Calendar.MINUTE, 0);
                        timeCal.set(Calendar.SECOND, 0);
                        timeCal.set(Calendar.MILLISECOND, 0);

                        HistoryAdapter.this.showOptionsMenu(baseViewHolder, -1, rowPosition, menu, favoriteVal,
                                dateInstance.format(timeCal.getTime()), headerTitle, "", timeCal.getTimeInMillis(), timestamp);
                    }
                });
                return;
            }

            final ItemViewHolder itemViewHolder = (ItemViewHolder) baseViewHolder;
            if (scanResult.getText() != null) {
                final ParsedResult resultHandler = ParsedResultFactory.makeResultHandler(this.activity, scanResult);
                titleText = this.activity.getString(resultHandler.getTitleRes());

                // A non-empty saved name (column 8) replaces the type title. shownTitle is read
                // back from the view, so the menu gets whichever of the two is displayed.
                if (savedName == null || "".equals(savedName)) {
                    itemViewHolder.titleView.setText(titleText);
                } else {
                    itemViewHolder.titleView.setText(savedName);
                }

                final String typeTitle = titleText;
                final String shownTitle = itemViewHolder.titleView.getText().toString();
                itemViewHolder.detailView.setText(resultHandler.getDisplayContents());

                // Errors while formatting the date line are ignored, and the rest of the row is
                // still bound.
                try {
                    DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, this.activity.getResources().getConfiguration().locale);
                    this.resultRecorder.record(scanResult);
                    Map<ResultMetadataType, Object> extraMetadata = scanResult.getResultMetadata();
                    // The country text is used only when the scan result's metadata contains a
                    // possible country; otherwise a format without it is used.
                    if (extraMetadata != null && extraMetadata.containsKey(ResultMetadataType.POSSIBLE_COUNTRY)) {
                        String country = (String) extraMetadata.get(ResultMetadataType.POSSIBLE_COUNTRY);
                        itemViewHolder.dateView.setText(this.activity.getString(R.string.result_date_country_format, dateTimeInstance.format(new Date(scanResult.getTimestamp())), country, scanResult.getFormat()));
                    } else {
                        itemViewHolder.dateView.setText(this.activity.getString(R.string.result_date_format, dateTimeInstance.format(new Date(scanResult.getTimestamp())), scanResult.getFormat()));
                    }
                } catch (Throwable unused) {
                }

                itemViewHolder.iconView.setImageResource(resultHandler.getIconRes());
                final int itemId = cursor.getInt(7);
                // In selection mode the menu button, the reorder handle and the favorite button
                // are hidden, and the check mark is shown.
                itemViewHolder.menuButton.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
                itemViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HistoryAdapter.this.showOptionsMenu(baseViewHolder, itemId, rowPosition, itemViewHolder.menuButton, favoriteVal, shownTitle, savedName, typeTitle, -1L, -1L);
                    }
                });

                // In selection mode a tap toggles the row and adjusts selectedCount; the listener
                // still gets onRowClicked in both modes.
                View.OnClickListener rowClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HistoryAdapter.this.selectionMode) {
                            state.selected = !state.selected;
                            HistoryAdapter.this.selectedCount += state.selected ? 1 : -1;
                            HistoryAdapter.this.notifyItemChanged(rowPosition);
                        }
                        if (HistoryAdapter.this.listener != null) {
                            HistoryAdapter.this.listener.onRowClicked(itemId);
                        }
                    }
                };
                itemViewHolder.itemView.setOnClickListener(rowClickListener);

                // The first long press turns on selection mode and selects this row. A full
                // refresh is needed because every row then changes its buttons and check mark.
                // Later long presses only toggle the row. Without a listener, false is returned
                // and the press is not consumed.
                itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (HistoryAdapter.this.listener != null) {
                            boolean started = false;
                            if (HistoryAdapter.this.selectionMode) {
                                state.selected = !state.selected;
                                HistoryAdapter.this.selectedCount += state.selected ? 1 : -1;
                                HistoryAdapter.this.notifyItemChanged(rowPosition);
                            } else {
                                HistoryAdapter.this.selectionMode = true;
                                state.selected = true;
                                HistoryAdapter.this.selectedCount++;
                                HistoryAdapter.this.notifyDataSetChanged();
                                started = true;
                            }
                            HistoryAdapter.this.listener.onSelectionChanged(started, itemId, rowPosition);
                            return true;
                        }
                        return false;
                    }
                });

                itemViewHolder.reorderHandle.setVisibility((!this.reorderable || this.selectionMode) ? View.GONE : View.VISIBLE);
                // ACTION_DOWN on the handle starts the drag through touchHelper, which must be set
                // beforehand; the touch callback turns off long-press drag, so this is the only
                // way a drag starts. The touch event is never consumed.
                itemViewHolder.reorderHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            HistoryAdapter.this.touchHelper.startDrag(itemViewHolder);
                            return false;
                        }
                        return false;
                    }
                });
                itemViewHolder.favoriteButton.setVisibility((!this.reorderable && !this.selectionMode) ? View.VISIBLE : View.GONE);
                // A favorite value above zero picks the d_favorites_add icon, and the listener
                // receives the old value so it can flip it.
                itemViewHolder.favoriteButton.setImageResource(favoriteVal > 0 ? R.drawable.d_favorites_add : R.drawable.d_favorites);
                itemViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HistoryAdapter.this.listener != null) {
                            HistoryAdapter.this.listener.onFavoriteToggled(itemId, rowPosition, favoriteVal);
                        }
                    }
                });
                itemViewHolder.checkMark.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
                // Selected rows are drawn at 0.9 alpha, the same alpha the touch callback uses for
                // a row being dragged.
                itemViewHolder.itemView.setAlpha(state.selected ? 0.9f : 1.0f);
                if (this.selectionMode) {
                    // The check mark's tint switches between the color_inverse and bg_color colors
                    // to show whether the row is selected, and a tap on it toggles the row like a
                    // tap on the row itself.
                    ImageViewCompat.setImageTintList(itemViewHolder.checkMark, ColorStateList.valueOf(this.activity.getResources().getColor(state.selected ? R.color.color_inverse : R.color.bg_color)));
                    itemViewHolder.checkMark.setOnClickListener(rowClickListener);
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 1) {
            view = this.inflater.inflate(R.layout.history_list_header, viewGroup, false);
            return new HeaderViewHolder(view, viewType);
        }
        view = this.inflater.inflate(R.layout.history_list_item, viewGroup, false);
        return new ItemViewHolder(view, viewType);
    }

    /**
     * Holds the header's title and its menu button.
     */
    public static class HeaderViewHolder extends BaseViewHolder {
        public final ImageView contextMenuButton;
        public final TextView titleView;

        public HeaderViewHolder(View view, int viewType) {
            super(view, viewType);
            this.titleView = view.findViewById(R.id.history_title);
            this.contextMenuButton = view.findViewById(R.id.context_menu);
        }
    }

    /**
     * Holds the views of one scan row, found by id in the history_list_item layout.
     */
    public static class ItemViewHolder extends BaseViewHolder {
        public final ImageView checkMark;
        public final TextView dateView;
        public final View dividerView;
        public final TextView detailView;
        public final ImageView favoriteButton;
        public final ImageView iconView;
        public final ImageView menuButton;
        public final ImageView reorderHandle;
        public final TextView titleView;

        public ItemViewHolder(View view, int viewType) {
            super(view, viewType);
            this.viewType = viewType;
            this.titleView = view.findViewById(R.id.history_title);
            this.detailView = view.findViewById(R.id.history_detail);
            this.dateView = view.findViewById(R.id.history_date);
            this.iconView = view.findViewById(R.id.icon);
            this.menuButton = view.findViewById(R.id.context_menu);
            this.reorderHandle = view.findViewById(R.id.reorder_icon);
            this.favoriteButton = view.findViewById(R.id.favorite_button);
            this.dividerView = view.findViewById(R.id.divider);
            this.checkMark = view.findViewById(R.id.check_mark);
        }
    }

    /**
     * animating mirrors the row's pending flag at bind time; viewType is 1 for headers and 0 for
     * items, and the touch callback reads it to block headers from dragging or swiping.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public boolean animating;
        public final View rowView;
        public int viewType;

        public BaseViewHolder(View view, int viewType) {
            super(view);
            this.animating = false;
            this.rowView = view;
            this.viewType = viewType;
        }
    }

    /**
     * Shows the options popup next to the anchor and passes the chosen option, with every argument
     * given here, to the listener. The id is -1 and from and to are set for headers; for items,
     * from and to are -1.
     */
    public void showOptionsMenu(final RecyclerView.ViewHolder holder, final int id, final int position, View view,
                                final int favorite, final String fileName, final String title, final String typeTitle,
                                final long from, final long to) {
        // The popup is told whether the entry is a favorite (favorite of one or more), whether the
        // list is reorderable, and the time range.
        final ContextMenuPopup contextMenuPopup = new ContextMenuPopup(this.activity, favorite >= 1, this.reorderable, from, to);
        contextMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        contextMenuPopup.setElevation(this.activity.getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
        contextMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contextMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        contextMenuPopup.setOutsideTouchable(true);
        contextMenuPopup.setFocusable(true);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int y = location[1];
        // the popup wraps its content, so its height is that of the measured content
        contextMenuPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = contextMenuPopup.getContentView().getMeasuredHeight();
        int measuredHeight = view.getMeasuredHeight();
        int measuredWidth = view.getMeasuredWidth();
        // open above the anchor when there is not enough room below it
        if (y > getHostContext().getResources().getDisplayMetrics().heightPixels - height - (measuredHeight / 2)) {
            contextMenuPopup.showAsDropDown(view, -measuredWidth, (-height) - ((measuredHeight * 2) / 3));
        } else {
            contextMenuPopup.showAsDropDown(view, -measuredWidth, (-measuredHeight) / 3);
        }
        contextMenuPopup.setOnItemClickListener(new IconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view2, int option) {
                if (HistoryAdapter.this.listener != null) {
                    HistoryAdapter.this.listener.onOptionSelected(holder, contextMenuPopup, view2, id,
                            position, option, favorite, fileName, title, typeTitle, from, to);
                }
            }
        });
    }

    /**
     * Stable ids are always turned on, because getItemId returns the position.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }
}
