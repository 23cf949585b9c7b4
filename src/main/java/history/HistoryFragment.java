/*
 * Shows stored scan records from the history content provider in a RecyclerView, in one of three
 * modes read from the fragment arguments: favorites, a batch limited to a timestamp range, or the
 * full history. onCreateView builds the adapter, row callbacks, swipe animator, undo bar and
 * filter drawer, then starts a cursor loader whose callbacks swap the cursor into the adapter and
 * call updateUi. updateUi, updateDrawer and lockDrawer keep the host's toolbar and the drawer lock
 * in step with selection mode and row count. Export parameters are kept in fields so
 * onStoragePermission can repeat an export after a grant. The host activity is cast to
 * BarcodeCaptureActivity throughout, so it must be one.
 */
package history;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryContract;
import app.history.HistoryManager;
import app.history.HistoryRow;
import app.qrcode.IconAdapter;
import app.qrcode.IconMenuPopup;
import app.settings.AnalyticsHelper;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.mobile.qrcodereader.R;

import result.ScanRecord;
import com.google.zxing.BarcodeFormat;
import barcode.ScanResult;

import util.ArrayUtils;
import util.ResultHost;

import java.util.ArrayList;

import qr.create.CreateOptionFragment;

public class HistoryFragment extends Fragment   {
    /**
     * Tags sent to the host in onFragmentViewCreated and onFragmentResumed to say which mode is
     * shown; favoritesOnly is checked first, so a favorites fragment reports TAG_FAVORITES even if
     * bulkId is also set.
     */
    public static final String TAG_HISTORY = HistoryFragment.class.getName();
    public static final String TAG_FAVORITES = HistoryFragment.class.getName() + "Fav";
    public static final String TAG_BATCH = HistoryFragment.class.getName() + "Batch";
    /**
     * Set in onAttach only when the context implements ResultHost and cleared in onDetach, so
     * every use checks it for null.
     */
    ResultHost listener;
    private HistoryAdapter adapter;
    RecyclerView recyclerView;
    private HistoryManager historyDb;
    View snackBar;
    DrawerLayout drawerLayout;
    /**
     * Arguments of the row most recently removed by a swipe, kept for the undo button; it is not
     * cleared after undo.
     */
    Bundle pendingBundle;
    View noItemsView;
    TextView detailText, titleText;
    /**
     * Export settings remembered by shareItems so onStoragePermission can run the same export
     * again once storage permission is granted.
     */
    boolean exportAsCsv = false;
    int exportId = -1;
    long dateFrom = -1, dateTo = -1;
    String exportFileName = null;


    /**
     * Mode fields filled from the arguments in onCreate; bulkId >= 0 selects batch mode, which
     * takes precedence over favoritesOnly in the loader query.
     */
    public boolean favoritesOnly = false;
    public long bulkId = -1, bulkEnd = -1;
    /**
     * Count shown in the batch title; deleteSelected lowers it and writes it back to the
     * arguments.
     */
    public int bulkCount = -1;
    /**
     * Set true when a loader is created and reset to false in onCreateView; handed to
     * HistoryManager.startLoader with every reload.
     */
    boolean loading = false;
    LoaderManager loaderManager;


    public HistoryFragment() {
    }
    /**
     * Packs the mode into the arguments bundle so it survives fragment recreation and is read back
     * in onCreate; for example newInstance(-1, -1, -1, true) gives the favorites list, while a
     * non-negative timeStamp gives a batch list covering timeStamp to endTime.
     */
    public static HistoryFragment newInstance(long timeStamp, long endTime, int count, boolean fav){
        HistoryFragment instance = new HistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("fav", fav);
        args.putLong("bulk_id", timeStamp);
        args.putLong("bulk_end", endTime);
        args.putInt("bulk_count", count);
        instance.setArguments(args);
        return  instance;
    }

    /**
     * Only loader id 2 is served; the loader is always a BundledCursorLoader, which lets a reload
     * carry extras into onLoadFinished.
     */
    LoaderManager.LoaderCallbacks loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            // A cursor identical to the one already bound is ignored, so the adapter is not
            // rebuilt for a repeated delivery.
            if(data == adapter.getCursor())
                return;
            // The empty view is shown for a null cursor as well as for zero rows.
            noItemsView.setVisibility(data != null && data.getCount() > 0 ? View.GONE : View.VISIBLE);
            BundledCursorLoader bundledCursorLoader = (BundledCursorLoader)loader;

            // reloadWithPosition supplies the position and height of the removed row; reloadData
            // passes null, so this step is skipped for ordinary reloads.
            if (bundledCursorLoader.getExtras() != null) {
                int position = bundledCursorLoader.getExtras().getInt("position");
                int height = bundledCursorLoader.getExtras().getInt("height");
                // The row view at that position is given the stored height before the new cursor
                // is bound; a position with no visible holder returns null and is skipped.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);

                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    itemView.getLayoutParams().height = height;
                    itemView.requestLayout();
                }


            }
            // The new cursor is bound and every row rebound, then updateUi syncs toolbar, drawer
            // lock and empty view with the new contents.
            adapter.replaceCursor(data);
            adapter.notifyDataSetChanged();
            updateUi();
        }
        @Override
        public @NonNull Loader onCreateLoader(int id, Bundle extras) {
            Loader loader;
           loading = true;

            if(id == 2 ) {
                if(bulkId >= 0)
                    loader = new BundledCursorLoader(getContext(), HistoryContract.CONTENT_URI, HistoryManager.historyColumns , "timestamp >= ? AND timestamp <= ? "
                            , new String[]{"" + bulkId, "" + bulkEnd},
                            "timestamp DESC "
                            , extras);
                else
                    loader = new BundledCursorLoader(getContext(), HistoryContract.CONTENT_URI, HistoryManager.historyColumns ,  favoritesOnly ? "favorite >= ? " : "favorite < ? " , new String[]{favoritesOnly ? "1" : "2"},
                        favoritesOnly ? "sorting_order DESC, timestamp DESC" : "timestamp DESC"
                    , extras);
            } else
                loader = null;
            return loader;
        }
        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Dropping the cursor reference keeps the adapter from reading a cursor the loader is
            // about to release.
            adapter.replaceCursor(null);
            adapter.notifyDataSetChanged();
            updateUi();
        }
    };

    /**
     * Reloads with the removed row's position and height in the extras so onLoadFinished can
     * resize that row's view.
     */
    private void reloadWithPosition(int pos, int height){
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        bundle.putInt("height", height);
        historyDb.startLoader(loaderManager, loaderCallbacks, loading,bundle);
    }

    /**
     * Shows the undo bar and hides it again 2000 ms later through a Handler on the calling
     * thread's looper.
     */
    private void flashSnackBar(){
        ArrayUtils.show(snackBar);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayUtils.hide(snackBar);
            }
        }, 2000);
    }

    /**
     * The result of adapter.clearSelection decides whether the toolbar is put back into normal
     * list state (filter icon, title, drawer indicator, unlocked drawer) and is also returned to
     * onBackPressed as the back-handled flag.
     */
    boolean updateDrawer(boolean keepMode){
        boolean disable = adapter.clearSelection(keepMode);
        if(disable && getActivity() != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setExtraActionIcon(adapter.filters == null ? R.drawable.filter_list_off : R.drawable.filter_list);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setBackButtonVisible(false);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setTitleText(bulkId >= 0 ? getActivity().getResources().getString(R.string.batch_scan_his_title, bulkCount) : getActivity().getResources().getString(R.string.screen_title_history));
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setDrawerIndicator(true);
        }
        updateUi();
        return disable;
    }

    /**
     * Entered when selection starts: the drawer is locked closed, the extra action turns into the
     * clear icon that deleteSelected handles as delete, and a back button replaces the drawer
     * indicator.
     */
    void lockDrawer(){
        if(getActivity() != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setExtraActionIcon(R.drawable.clearhistory);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setBackButtonVisible(true);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setDrawerIndicator(false);
        }
    }
    /**
     * Stores the settings for a possible permission retry first, then exports through
     * HistoryManager.exportRecords. With id -1 on an empty list it only shows the empty-list
     * toast. The adapter cursor and rows are passed only in selection mode, null otherwise.
     */
    public void  shareItems(String fileName, int id, boolean asCsv, boolean save,
                            long dateFrom, long dateTo, boolean selection){
        this.exportAsCsv = asCsv;
        this.exportId = id;
        this.exportFileName = fileName;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        if(id == -1 && adapter.getItemCount() == 0) {
            Toast.makeText(getContext(), favoritesOnly ? R.string.history_empty_detail_fav : R.string.history_empty_detail, Toast.LENGTH_LONG).show();
            return;
        }
        HistoryManager.exportRecords(getActivity(), save, fileName, id, asCsv, 13, favoritesOnly, dateFrom, dateTo, selection, adapter.selectionMode ? adapter.getCursor() : null, adapter.selectionMode ? adapter.rows : null);
    }

    /**
     * Tries a multi-select CSV picker first; if starting it throws, a text picker is tried, and if
     * that also throws the failure is logged and a toast shown. A picked file comes back to
     * onActivityResult with request code 5.
     */
    public void startImport(String searchQuery, int position, boolean filterEnabled){
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("text/comma-separated-values");
            startActivityForResult(intent, 5 );
        } catch (Throwable th) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.ACTION_OPEN_DOCUMENT, true);
                intent.setType("text/*");
                startActivityForResult(intent, 5 );
            } catch (Throwable th2){
                AnalyticsHelper.getInstance().logEventParams("import_intent_not_found");
                Toast.makeText(getContext(), getActivity().getString(R.string.intent_failed), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Reads the row by id with columns in historyColumns order: code, display text, format name,
     * timestamp, details. BarcodeFormat.valueOf throws IllegalArgumentException for a name it does
     * not know. Returns false only when the query itself returns null; a missing row still returns
     * true.
     */
    public boolean openItem(int id) {
        Cursor cursor = getActivity().getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, "id =? ", new String[]{"" + id}, "timestamp DESC");
        if(cursor == null)
            return false;
        if(cursor.moveToFirst()){
            String code = cursor.getString(0);
            String display = cursor.getString(1);
            String format = cursor.getString(2);
            long time = cursor.getLong(3);
            String details = cursor.getString(4);
            ScanResult barcode = new ScanResult(code, null, BarcodeFormat.valueOf(format), time);
            ScanRecord rec = new ScanRecord(barcode, display, details);
            if(rec.getResult() != null)
                ((BarcodeCaptureActivity)getActivity()).showScanResult(rec.getResult(), favoritesOnly, id);
        }
        cursor.close();

        return true;
    }

    /**
     * The row's arguments are captured before removal so the undo button can restore it; its
     * favorite value, 0 when absent, tells removeItem which list the row belongs to.
     */
    void deleteEntry(long id, int height, int viewPos){
        pendingBundle = adapter.getItemArguments(viewPos);
        int fav = 0;
        if(pendingBundle != null)
            fav = pendingBundle.getInt("favorite", 0);
        HistoryManager.removeItem(getActivity(), id, favoritesOnly, fav);
        reloadWithPosition(viewPos, height);
        flashSnackBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 5 && data != null && getActivity() != null){
            ((BarcodeCaptureActivity)getActivity()).setPendingUris(HistoryManager.collectIntentUris(getActivity(), data, false, favoritesOnly ? 17 : 15, new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            }));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ResultHost)
            listener = (ResultHost)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null){
            favoritesOnly = arguments.getBoolean("fav", false);
            bulkId = arguments.getLong("bulk_id", -1);
            bulkEnd = arguments.getLong("bulk_end", -1);
            bulkCount = arguments.getInt("bulk_count", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       loading = false;

        loaderManager = LoaderManager.getInstance(this);
        adapter = new HistoryAdapter(getActivity(), null, favoritesOnly, bulkId);
        if(getActivity() != null) {
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setExtraActionVisible(false);
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setExtraActionIcon(adapter.filters == null ? R.drawable.filter_list_off : R.drawable.filter_list);
        }
        View layout = inflater.inflate(R.layout.fragment_history, container, false);
        ArrayUtils.applyViewOffset(layout, listener != null ? listener.getViewOffset() : 0);
        snackBar =layout.findViewById(R.id.snack_bar);
        historyDb = new HistoryManager(getContext(), false);
        recyclerView = layout.findViewById(R.id.list);
        noItemsView = layout.findViewById(R.id.no_items_view);
        titleText = noItemsView.findViewById(R.id.history_title);
        detailText = noItemsView.findViewById(R.id.history_detail);
        // Batch lists show no empty-state detail text; the other two modes show their own hint.
        if(bulkId >= 0)
            detailText.setText("");
        else
            detailText.setText(favoritesOnly ? R.string.history_empty_detail_fav : R.string.history_empty_detail);
        recyclerView.setAdapter(adapter);
        // The adapter keeps a reference to the touch helper, and HistoryTouchCallback works on the
        // same adapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new HistoryTouchCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.touchHelper = touchHelper;


        adapter.listener = new HistoryAdapter.HistoryListener() {
            @Override
            public void onSelectionChanged(boolean started, int id, int position) {
                if(started)
                    lockDrawer();
                updateUi();
            }

            @Override
            public void onRowMoved(int sourceId, int sourceOrder, long sourceTime, int sourcePosition, int targetId, int targetOrder, long targetTime, int targetPosition) {
                historyDb.moveItem(sourceId, sourceOrder, sourceTime, sourcePosition, targetId, targetOrder, targetTime, targetPosition);
            }

            @Override
            public void onRowClicked(int id) {
                if(!adapter.selectionMode)
                openItem(id);
                else
                    updateUi();
            }

            @Override
            public void onOptionSelected(RecyclerView.ViewHolder holder, ContextMenuPopup popupMenu, View anchor, int id, int position, int action, int favorite, String fileName, String title, String typeTitle, long from, long to) {
                if(action == 0){
                    // A date group carries a range in from and to, so it is confirmed and cleared
                    // as a block; a single row is marked pending instead and removed later by the
                    // item animator callback set below.
                    if(from >= 0 && to >= 0){
                        android.content.DialogInterface.OnClickListener onOkListener = new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dateFrom = bulkId;
                                dateTo = -1;
                                HistoryManager.clearHistory(getActivity(), favoritesOnly, from, to);
                                reloadData();
                                dialog.dismiss();
                            }

                        };
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setMessage(getResources().getString(R.string.msg_sure_date, title));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveButton(R.string.button_ok, onOkListener);
                        dialogBuilder.setNegativeButton(R.string.button_cancel, null);
                        dialogBuilder.show();
                    } else
                        adapter.markRowPending(holder, position);

                } else if(action == 1) {
                    // the export menu dismisses the popup itself
                    showExportMenu(popupMenu, anchor, fileName, id, false, from, to);
                    return;
                } else if(action == 2){
                    showExportMenu(popupMenu, anchor, fileName, id, true, from, to);
                    return;
                } else if(action == 3) {
                    shareText(id, from, to);
                } else if(favoritesOnly && action == 4){
                    // Any positive favorite value becomes 0 and 0 becomes 1, followed by a reload.
                    HistoryManager.setFavorite(getActivity(), id, favorite > 0 ? 0 : 1);
                    reloadData();
                } else  if((!favoritesOnly && action == 4) || (favoritesOnly && action == 5)){
                    if(getActivity() != null)
                        ((CreateOptionFragment.OptionListener)getActivity()).onOptionChosen(-1, id, favoritesOnly);
                } else
                    return;
                // Reached only by the handled actions that do not open the export menu.
                popupMenu.dismiss();
            }

            @Override
            public void onFavoriteToggled(int id, int position, int currentState) {
                // Same flip as the favorites menu action: for example 1 becomes 0 and 0 becomes 1.
                int newState = currentState > 0 ? 0 : 1;
                HistoryManager.setFavorite(getActivity(), id, newState);
                reloadData();
            }
        };
        // Lets the host adjust to the new view, tagged with the mode as in onResume.
        if(listener != null)
            listener.onFragmentViewCreated(layout, null, favoritesOnly ? TAG_FAVORITES : bulkId >= 0 ? TAG_BATCH : TAG_HISTORY);


        // When the change animation of a pending row ends, the row at the holder's current adapter
        // position is deleted, and the animated height is passed on for the reload.
        ResultItemAnimator resultItemAnimator = new ResultItemAnimator(new ResultItemAnimator.AnimationEndListener() {
            @Override
            public void onChangeFinished(RecyclerView.ViewHolder viewHolder, int height) {
                int viewPos =  viewHolder.getAdapterPosition();
                deleteEntry(adapter.getRowId(viewPos), height, viewPos);
                flashSnackBar();
            }
        });
        recyclerView.setItemAnimator(resultItemAnimator);
        // Undo restores the row saved in pendingBundle and reloads; the bar is hidden whether or
        // not anything was restored.
        snackBar.findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(pendingBundle != null){
                   HistoryManager.undoAction(getActivity(), favoritesOnly, pendingBundle);
                   reloadData();
               }
                ArrayUtils.hide(snackBar);
            }
        });
        ((TextView)snackBar.findViewById(R.id.text)).setText(R.string.deleted);

        // Puts the toolbar into normal list state and starts the first load.
        updateDrawer(false);
        reloadData();


        drawerLayout = layout.findViewById(R.id.history_drawer_layout);
        final ListView rightDrawer = layout.findViewById(R.id.right_drawer);
        // The right drawer lists filter entries; taps only toggle them, and the filter is applied
        // when the drawer closes.
        final HistoryFilterAdapter filterAdapter = new HistoryFilterAdapter(getContext());
        rightDrawer.setAdapter(filterAdapter);
        rightDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    filterAdapter.toggleSelection(position);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // filter only when some, but not all, entries are selected
                boolean anySelected = false, allSelected = true;
                // For example selections {true, false, true} set the filter, while {true, true,
                // true} or all false clear it, since both show every row; an empty array also
                // clears it.
                for(boolean bool : filterAdapter.selected){
                    if(bool)
                        anySelected = true;
                    else
                        allSelected = false;
                }
                if(!anySelected || allSelected)
                    adapter.filters = null;
                else
                    adapter.filters = filterAdapter.selected;
                reloadData();

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        return layout;
    }

    @Override
    public void onDetach() {
        updateDrawer(false);
        if (adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
        if(getActivity() != null)
            ((BarcodeCaptureActivity) getActivity()).toolbarController.setExtraActionVisible(false);
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listener != null)
            listener.onFragmentResumed(this, true, favoritesOnly ? TAG_FAVORITES : bulkId >= 0 ? TAG_BATCH : TAG_HISTORY);
        updateUi();
    }

    /**
     * Handler for the toolbar's extra action: in selection mode it confirms and deletes the
     * selected rows, otherwise it opens or closes the filter drawer on the end edge.
     */
    public void deleteSelected(View view){
      if(adapter.selectionMode){
          android.content.DialogInterface.OnClickListener onOkListener = new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                  ArrayList<ContentProviderOperation> operations2 = new ArrayList<>();
                  int deleted = 0;
                  // Each selected row that is not already pending is read from the cursor at its
                  // position: column 5 is favorite and column 7 the id. In history, favorite 0 is
                  // deleted and 1 becomes 2; in favorites, 2 is deleted and 1 becomes 0. Rows with
                  // any other value are counted but left unchanged.
                  for (HistoryRow row : adapter.rows){
                      if(row.selected && !row.pending){
                          deleted ++;
                          Cursor cursor = adapter.getCursor();
                          cursor.moveToPosition(row.position);
                          int favorite = cursor.getInt(5);
                          // rows kept only in this list are deleted, rows shared with the other list are updated
                          if((favoritesOnly && favorite == 2) || (!favoritesOnly && favorite == 0))
                          operations.add(ContentProviderOperation.newDelete(HistoryContract.CONTENT_URI).withSelection("id =? ", new String[]{"" + cursor.getInt(7)}).build());
                          else if((favoritesOnly && favorite == 1) || (!favoritesOnly && favorite == 1))
                              operations2.add(ContentProviderOperation.newUpdate(HistoryContract.CONTENT_URI).
                                      withValue("favorite", favoritesOnly ? "0" : "2")
                                      .withSelection("id =? ", new String[]{"" + cursor.getInt(7)}).build());
                      }
                  }
                  // The count is written back to the arguments so a recreated fragment reads the
                  // lowered value in onCreate.
                  bulkCount -= deleted;
                  if(getArguments() != null)
                      getArguments().putInt("bulk_count", bulkCount);
                  // Deletes and updates go in two separate batches; an exception from either is
                  // swallowed and the list still refreshes below.
                  try {
                      if(operations.size() > 0)
                          getActivity().getContentResolver().applyBatch(HistoryContract.AUTHORITY, operations);
                      if(operations2.size() > 0)
                          getActivity().getContentResolver().applyBatch(HistoryContract.AUTHORITY, operations2);
                  } catch (Throwable th){

                  }
                  // Leaves selection mode before the reload so the toolbar and drawer return to
                  // the normal list state.
                  updateDrawer(false);
                  reloadData();
                 dialog.dismiss();
              }
          };

          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
          dialogBuilder.setMessage(getResources().getString(R.string.msg_sure_select, adapter.selectedCount));
          dialogBuilder.setCancelable(true);
          dialogBuilder.setPositiveButton(R.string.button_ok, onOkListener);
          dialogBuilder.setNegativeButton(R.string.button_cancel, null);
          dialogBuilder.show();
      } else {
          if(!drawerLayout.isDrawerOpen(GravityCompat.END))
            drawerLayout.openDrawer(GravityCompat.END);
          else
              drawerLayout.closeDrawer(GravityCompat.END);
      }
    }
    /**
     * Repeats the last export as a save with the stored settings when the first grant result is
     * PERMISSION_GRANTED; any other result does nothing.
     */
    public void onStoragePermission(int requestCode, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HistoryManager.exportRecords(getActivity(), true, exportFileName, exportId, exportAsCsv, 13, favoritesOnly, dateFrom, dateTo, false, adapter.selectionMode ? adapter.getCursor() : null, adapter.selectionMode ? adapter.rows : null);
        }
    }

    /**
     * Returns whether clearing the selection consumed the back press, with keepMode set to true.
     */
    public boolean onBackPressed(){
        return updateDrawer(true);
    }

    /**
     * Passes null extras, so onLoadFinished skips the row-height step.
     */
    public void reloadData(){
        historyDb.startLoader(loaderManager, loaderCallbacks,loading, null);

    }
    public void shareText(int id, long from, long to){
        // With both from and to non-negative it shares the display text of every history row
        // (favorite < 2) in that timestamp range; otherwise only the row with the given id. Each
        // line ends in CRLF, so rows "a" and "b" give "a\r\nb\r\n". Nothing is sent when no row
        // matches, and the cursor is closed in finally even if starting the chooser throws.
        Cursor cursor = from >= 0 && to >= 0 ? getActivity().getContentResolver().query(HistoryContract.CONTENT_URI,  new String[]{"display"}, "timestamp >= ? " + (to >= 0 ? " AND timestamp <= ? AND favorite < ? " : ""), to >= 0 ? new String[]{"" + from, "" + to, "2"} : new String[]{"" + from}, "timestamp DESC")

                : getActivity().getContentResolver().query(HistoryContract.CONTENT_URI,  new String[]{"display"}, "id =? ", new String[]{""+id}, "timestamp DESC");
                try {
                    if(cursor != null && cursor.moveToFirst()){
                        StringBuilder content = new StringBuilder();
                        do {
                            content.append(HistoryManager.nullToEmpty(cursor.getString(0))).append("\r\n");
                        } while (cursor.moveToNext());

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        getActivity().startActivity(Intent.createChooser(sendIntent, null));
                    }
                } finally {
                    if(cursor != null)
                        cursor.close();
                }

    }

    public void showOptionsMenu(View anchor){
        // Menu positions shift with the mode. Normal history: 0 clear, 1 import, 2 text export, 3
        // CSV export. Batch: 0 clear, 1 text export, 2 CSV export, 4 import. Selection mode: 0
        // text export, 1 CSV export, 2 share selection; a target of -1 there disables clear and
        // import.
        boolean bulk = bulkId >= 0;
        final OptionsPopup optionsPopup = new OptionsPopup(getActivity(), bulk, adapter.selectionMode);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_color)));
        optionsPopup.setElevation(getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
        optionsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setFocusable(true);
        optionsPopup.showAsDropDown(anchor, -getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_xoffset), -getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_yoffset));
        optionsPopup.setOnItemClickListener(new IconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position == (adapter.selectionMode ? -1 : 0)){

                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing uses bulkId as the start with no end, so a batch clears
                            // from its start time while the other modes pass -1.
                            dateFrom = bulkId;
                            dateTo = -1;
                            HistoryManager.clearHistory(getActivity(), favoritesOnly, bulkId, -1);
                            reloadData();
                            dialog.dismiss();
                        }
                    };

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setMessage(favoritesOnly ? R.string.msg_sure_favorites : R.string.msg_sure_history);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton(R.string.button_ok, okListener);
                    dialogBuilder.setNegativeButton(R.string.button_cancel, null);
                    dialogBuilder.show();
                } else if(position == (adapter.selectionMode ? -1 :  bulk ? 4 : 1)){
                    startImport(null, -1, true);
                } else {
                    // the export menu dismisses the popup itself
                    if(position == (adapter.selectionMode ? 1 : bulk ? 2 : 3)){
                        showExportMenu(optionsPopup, view, null, -1, true, bulkId, -1);
                    } else if(position == (adapter.selectionMode ?  0 : bulk ? 1 : 2)){
                        showExportMenu(optionsPopup, view, null, -1, false, bulkId, -1);
                    } else if(adapter.selectionMode && position == 2)
                        shareItems(null,  -1, false, false, -1, -1, true);
                    return;
                }
                optionsPopup.dismiss();
            }
        });

    }
    public void showExportMenu(final PopupWindow popupWindow, View anchor, final String fileName, final int id, final boolean asCsv, final long from, final long to){
        boolean failed = false;
        try {
            final IconMenuPopup menuPopup = new IconMenuPopup(getActivity());
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            menuPopup.setElevation(getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setFocusable(true);
            // The offsets place the export popup about one anchor width to the left and one anchor
            // height up, so it covers the anchor row.
            menuPopup.showAsDropDown(anchor, (int) (-anchor.getWidth() * .97), -anchor.getHeight());
            menuPopup.setOnItemClickListener(new IconAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int visualPos) {
                    // Position 0 shares and any later position saves; both the export menu and its
                    // parent popup are then dismissed.
                    shareItems(fileName, id, asCsv, visualPos > 0, from, to, false);
                    menuPopup.dismiss();
                    popupWindow.dismiss();
                }
            });
        } catch (Throwable th){
            failed = true;
        }
        // If building or showing the popup threw, a dialog offers the same choice: index 0 shares
        // and 1 saves.
        if(failed){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setSingleChoiceItems(new String[]{getActivity().getString(R.string.button_share),
                    getActivity().getString(R.string.save)
            }, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int visualPos) {
                    shareItems(fileName, id, asCsv, visualPos > 0, from, to, false);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setCancelable(true);
            dialogBuilder.setNegativeButton(R.string.button_cancel, null);
            dialogBuilder.show();
        }
    }
    /**
     * Does nothing when detached. The extra action shows only when the cursor has rows; the drawer
     * is locked when there are no rows or during selection. When the cursor has rows but the
     * active filter leaves adapter.rows empty, the filter-empty message replaces the title.
     */
    void  updateUi(){

       if(getActivity() != null){

        if(adapter.selectionMode)
               ((BarcodeCaptureActivity)getActivity()).toolbarController.setTitleText(getActivity().getResources().getString(R.string.selected_codes, adapter.selectedCount));
           ((BarcodeCaptureActivity)getActivity()).toolbarController.setExtraActionVisible(adapter.getCursor() != null && adapter.getCursor().getCount() > 0);
        if(drawerLayout != null)
        drawerLayout.setDrawerLockMode(adapter.getCursor() == null || adapter.getCursor().getCount() <= 0 || adapter.selectionMode ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

        if(adapter.getCursor() != null && adapter.getCursor().getCount() > 0 && adapter.filters != null && adapter.rows != null && adapter.rows.size() == 0){
        noItemsView.setVisibility(View.VISIBLE);
        detailText.setText(R.string.filter_empty);
        titleText.setVisibility(View.GONE);
    } else if(adapter.rows != null && adapter.rows.size() > 0){
        noItemsView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
    }
        ((BarcodeCaptureActivity)getActivity()).toolbarController.setExtraActionIcon(adapter.selectionMode ? R.drawable.clearhistory :  adapter.filters == null ? R.drawable.filter_list_off : R.drawable.filter_list);
    }
    }

}
