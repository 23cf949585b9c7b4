/*
 * Shows one decoded barcode result and the actions offered for it, and keeps its history record in
 * step. A new fragment comes from newInstance, which puts the text, format, timestamp and history
 * flags in the argument bundle and keeps the raw bytes, bitmap and metadata in fields.
 * onCreateView rebuilds the ScanResult from both, opens the history database and calls
 * refreshResult. refreshResult parses the result and hands it to bindResult, which fills the
 * views, inserts or reads the history row, may copy the contents to the clipboard, and fills the
 * icon slots built by addResultIcons. historyId, favoriteState, displayText and exportAsCsv are
 * shared by bindResult, the menus, the export paths and onDetach.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.drawer.ScreenSetup;
import app.history.HistoryManager;
import app.qrcode.ColorPopupWindow;
import app.qrcode.IconAdapter;
import app.qrcode.IconMenuPopup;
import app.qrcode.QrResultFragment;
import history.HistoryFilterAdapter;

import com.prilano.barcodeapp.ui.AppSettings;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.mobile.qrcodereader.R;

import barcode2.Barcode;
import encoder.BarcodeRenderer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import barcode.ScanResult;
import bitmap.BitmapSizeUtil;
import recorder.ScanResultRecorder;
import resulttype.ParsedResultType;
import util.ArrayUtils;
import common.PreferenceUtil;
import util.ResultHost;
import clipboard.ClipboardUtil;
import parsed.ActionClickListener;
import parsed.ParsedResult;
import result.ParsedResultFactory;
import parsed.ResultAction;
import parsed.WifiResult;
import urldata.UrlDataLoader;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MainResultFragment extends Fragment {

    /**
     * True for the large screen size class; it gives each icon row eight slots instead of four.
     */
    boolean isWide;
    /**
     * Set from the arguments in onCreateView; true when the result is being reopened from history
     * rather than freshly scanned.
     */
    boolean fromHistory;
    boolean favoriteOnly;
    boolean hasSupplement;
    long timestamp;
    /**
     * Row id of this result in history, or -1 when there is none. bindResult inserts a row only
     * while it is negative, and removal paths reset it to -1.
     */
    int historyId = -1;
    /**
     * Guards the auto-load of a link so that a second refreshResult, for example after a
     * permission grant, does not open it again.
     */
    boolean linkOpened;
    ScanResult result;
    Bitmap barcodeBitmap;
    /**
     * Raw bytes, bitmap and metadata travel in fields rather than in the argument bundle, so they
     * are set by newInstance before the view is created.
     */
    byte[] rawBytes;
    Map<ResultMetadataType,Object> resultMetadata;
    View resultContainer;
    private HistoryManager historyDatabase;
    /**
     * Remembered by exportResult so that onSavePermissionResult can repeat the export in the same
     * format once storage permission is granted.
     */
    boolean exportAsCsv = false;
    /**
     * Title computed by bindResult and used as the export text by the options menu and
     * onSavePermissionResult.
     */
    String displayText;
    SharedPreferences prefs;
    Collection<Spannable> spannables = null;
    /**
     * Values above 0 mean favorite. It is read from the history row, reset to 0 for new inserts,
     * and toggled by the favorite mark.
     */
    int favoriteState = 0;
    /**
     * Held so that a bitmap arriving later in onBarcodeBitmapLoaded can be placed into the view
     * already bound.
     */
    ImageView barcodeImageView = null;
    /**
     * User-given title read from the history row; when it is null or empty, getDisplayText falls
     * back to the parsed type's title.
     */
    String savedText = "";
    private int pendingIndex = 0;
    /**
     * Host activity callbacks, set only if the context implements ResultHost and cleared in
     * onDetach, so every use checks for null.
     */
    private ResultHost resultListener;
    ViewGroup adContainer;

    /**
     * Captures the host as a ResultHost when it implements it; any other host leaves the listener
     * null and host notifications are skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultHost) {
            resultListener = (ResultHost) context;
        }
    }

    /**
     * Returns null when result is null. Otherwise it fills the metadata through ScanResultRecorder
     * if missing, then stores the format, text, timestamp, history flag, history id and favorite
     * filter as arguments read back in onCreateView.
     */
    public static MainResultFragment newInstance(ScanResult result, Bitmap barcodeBitmap, boolean fromhistory, boolean favoriteOnly, long timestamp, int historyId) {
        MainResultFragment fragment = new MainResultFragment();
        ScanResultRecorder barcodeFormatter = new ScanResultRecorder();
        if (result != null) {
            Bundle args = new Bundle();
            fragment.rawBytes = result.getRawBytes();
            fragment.barcodeBitmap = barcodeBitmap;
            if (result.getResultMetadata() == null) {
                barcodeFormatter.record(result);
            }
            fragment.resultMetadata = result.getResultMetadata();
            args.putSerializable("resultFormat",result.getFormat());
            args.putString("resultText",result.getText());
            args.putLong("resultTimestamp",timestamp);
            args.putBoolean("fromhistory", fromhistory);
            args.putInt("history_id", historyId);
            args.putBoolean("favorite_only", favoriteOnly);
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }

    /**
     * Accepts a bitmap only while the fragment is attached and the load's timestamp equals the
     * current result's, so a late load for an earlier result is dropped.
     */
    public void onBarcodeBitmapLoaded(Barcode barcode, Bitmap bitmap, long loadTimestamp) {
        if (isAdded() && !isDetached() && loadTimestamp == this.timestamp) {
            this.barcodeBitmap = bitmap;
            if (barcodeImageView != null) {
                barcodeImageView.setImageBitmap(this.barcodeBitmap);
            }
        }
    }

    /**
     * Renders the barcode image only for history entries. A fresh scan with no bitmap leaves the
     * view empty, and a rendering failure is only logged.
     */
    void loadBarcodeImage(ImageView imageView, ScanResult result) {
        if (fromHistory) {
            try {
                imageView.setImageBitmap(BarcodeRenderer.render(result, BitmapSizeUtil.getTargetSize(result), QrResultFragment.getQrSize(getActivity())));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Records the chosen format for a later permission retry and delegates to HistoryManager using
     * this fragment's historyId field.
     */
    public void exportResult(String text, int historyId, boolean asCsv, boolean save) {
        exportAsCsv = asCsv;
        HistoryManager.exportRecords(this.getActivity(),save,text,this.historyId,asCsv,13,false,-1,-1,false,null,null);
    }

    /**
     * Builds fixed, invisible placeholder slots in both rows; findHiddenIcon later reveals them
     * one by one. Both rows are cleared first so a repeated bind does not stack slots.
     */
    public void addResultIcons(ViewGroup row1, ViewGroup row2) {
        row1.removeAllViews();
        row2.removeAllViews();

        int totalPerRow;
        if (isWide) {
            // Weight sum of eight lets each weight-1 slot take an eighth of the row on large
            // screens.
            totalPerRow = 8;
            ((LinearLayout) row1).setWeightSum(8);
            ((LinearLayout) row2).setWeightSum(8);
        } else {
            totalPerRow = 4;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Each slot gets weight 1, so the slots share the row width evenly whether or not they are
        // visible yet.
        for (int i = 0; i < totalPerRow; i++) {
            View iconView = inflater.inflate(R.layout.result_icon,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
            iconView.setVisibility(View.INVISIBLE);
            row1.addView(iconView,params);
        }
        for (int i = 0; i < totalPerRow; i++) {
            View iconView = inflater.inflate(R.layout.result_icon,null);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
            iconView.setVisibility(View.INVISIBLE);
            row2.addView(iconView,params2);
        }
    }

    /**
     * Re-parses the current result and rebinds all views. It is called when the view is created
     * and again when the Wi-Fi permission is granted.
     */
    public void refreshResult() {
        ScanResult rawResult = getResult();
        if (!fromHistory) {
            // A fresh scan gets the current time, while history entries keep their stored
            // timestamp.
            long timestamp = System.currentTimeMillis();
            if (getActivity() != null) {
                rawResult.setTimestamp(timestamp);
            }
        }

        ParsedResult parsedResult = ParsedResultFactory.makeResultHandler(getActivity(), rawResult);
        // Wi-Fi results ask the fragment to request permissions with code 3, which
        // onRequestPermissionsResult handles.
        if (parsedResult.getType() == ParsedResultType.WIFI) {
            ((WifiResult) parsedResult).permissionCallback = new WifiResult.WifiPermissionCallback() {
                @Override
                public void onRequest() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getActivity().requestPermissions(WifiResult.PERMISSIONS, 3);
                    }
                }
            };
        }
        bindResult(rawResult, parsedResult, barcodeBitmap);
    }

    /**
     * Returns the first invisible slot, searching row1 before row2, and makes it visible. Row2
     * itself is shown only once one of its slots is used. It returns null when every slot is
     * taken, so extra actions are dropped; with four slots per row a tenth action finds no slot.
     */
    public View findHiddenIcon(ViewGroup row1,ViewGroup row2) {
        View iconView;

        for (int i = 0;i < row1.getChildCount(); i ++) {
            iconView = row1.getChildAt(i);
            if (iconView != null && iconView.getVisibility() == View.INVISIBLE) {
                iconView.setVisibility(View.VISIBLE);
                return iconView;
            }
        }
        for (int i = 0;i < row2.getChildCount(); i ++) {
            iconView = row2.getChildAt(i);
            if (iconView != null && iconView.getVisibility() == View.INVISIBLE) {
                row2.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                return iconView;
            }
        }
        return null;
    }

    public ScanResult getResult() {
        return result;
    }

    String getDisplayText(ParsedResult parsedResult) {
        // Prefers the user's saved title and otherwise uses the parsed type's title string.
        return savedText != null && !"".equals(savedText) ? savedText : getResources().getString(parsedResult.getTitleRes());
    }

    private static final Collection<ResultMetadataType> displayedMetadataTypes = EnumSet.of(ResultMetadataType.ISSUE_NUMBER,
            ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL,
            ResultMetadataType.POSSIBLE_COUNTRY);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here because onDetach, the menus and bindResult all read them.
        prefs = PreferenceUtil.getPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Rebuilds the ScanResult from the bundle plus the raw bytes and metadata that newInstance
        // stored in fields.
        BarcodeFormat format = (BarcodeFormat) args.getSerializable("resultFormat");
        String text = args.getString("resultText");
        timestamp = args.getLong("resultTimestamp", System.currentTimeMillis());
        result = new ScanResult(text,rawBytes,format,timestamp);
        result.setResultMetadata(resultMetadata);
        boolean fromHistory = args.getBoolean("fromhistory",false);
        this.fromHistory = fromHistory;
        favoriteOnly = args.getBoolean("favorite_only",false);
        // An id already set, for example by an insert during an earlier view creation, wins over
        // the argument so the same scan is not inserted twice.
        historyId = historyId >= 0 ? historyId : args.getInt("history_id", -1);
        // Old entries are trimmed only for fresh scans, and any failure opening or trimming the
        // database is swallowed.
        try {
            this.historyDatabase = new HistoryManager(getContext(), false);
            if (!fromHistory) {
                this.historyDatabase.trimOldEntries();
            }
        } catch (Throwable unused) {
        }

        View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        // Shifts the root view by the host's offset, or by 0 when there is no host.
        ArrayUtils.applyViewOffset(rootView,resultListener != null ? resultListener.getViewOffset() : 0) ;
        resultContainer = rootView.findViewById(R.id.result_container);

        // Compares the masked size class for equality, so only the large class counts as wide.
        isWide = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Binding runs here so that all views exist before the host is told the view was created.
        refreshResult();
        adContainer = rootView.findViewById(R.id.ad_native_container);
        if (resultListener != null) {
            resultListener.onFragmentViewCreated(rootView,adContainer,"MainResultFragment");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Tells the host before the view is torn down, passing the same container given in
        // onCreateView.
        if (resultListener != null) {
            resultListener.onFragmentViewDestroyed(adContainer,"MainResultFragment");
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When saving to history is turned off, the row inserted for a fresh scan is deleted as
        // the fragment leaves, and the id is cleared.
        if (!this.fromHistory && !prefs.getBoolean("g_preferences_save_to_history",true)) {
            HistoryManager.removeItem(getActivity(),historyId,favoriteOnly,favoriteState);
            historyId = -1;
        }
        this.resultListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 3 is the Wi-Fi request made in refreshResult. A denial, or an empty result from a
        // cancelled request, shows a dialog whose OK button finishes the activity, while a grant
        // rebinds so the Wi-Fi result can proceed.
        if (requestCode == 3) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.wifi_permission_title).setMessage(R.string.no_wifi_permission).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                }).show();
                return;
            } else {
                refreshResult();
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resultListener != null) {
            // Tells the host on each resume that this result screen is showing.
            resultListener.onFragmentResumed(this,true,"MainResultFragment");
        }
    }

    /**
     * Fills every view for one parsed result; its order matters because later steps use historyId,
     * favoriteState and the icon slots prepared earlier. It ends by offering actions, optionally
     * auto-opening a link, and starting the URL data load.
     */
    void bindResult(ScanResult result, ParsedResult parsedResult, Bitmap barcodeBitmap) {
        resultContainer.setVisibility(View.VISIBLE);
        barcodeImageView = resultContainer.findViewById(R.id.barcode_image_view);
        // A passed bitmap is shown directly; without one the image is rendered only for history
        // entries.
        if (barcodeBitmap == null) {
            loadBarcodeImage(barcodeImageView, result);
        } else {
            barcodeImageView.setImageBitmap(barcodeBitmap);
        }

        // History entries read the saved title and favorite flag from their row by column
        // position. A fresh scan without an id is inserted and, when duplicates are not
        // remembered, earlier rows with the same text and a different id are removed.
        if (fromHistory) {
            Cursor cursor = HistoryManager.queryById(getActivity(),historyId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    this.savedText = cursor.getString(8);
                    favoriteState = cursor.getInt(5);
                }
                cursor.close();
            }
        } else if (historyId < 0) {
            historyId = historyDatabase.insertScanResult(getActivity(), result, parsedResult);
            if (!prefs.getBoolean("g_preferences_remember_duplicates", true))
                historyDatabase.removeDuplicates(result.getText(),historyId + "");
            favoriteState = 0;
        }
        ((TextView) resultContainer.findViewById(R.id.format_text_view)).setText(result.getFormat().toString() + ", ");
        ((TextView) resultContainer.findViewById(R.id.type_text_view)).setText(parsedResult.getType().toString() + ", ");
        ((ImageView) resultContainer.findViewById(R.id.history_type_icon)).setImageResource(parsedResult.getIconRes());

        ImageView favoriteMark = resultContainer.findViewById(R.id.favorite_mark);
        ImageView renameButton = resultContainer.findViewById(R.id.rename_button);
        // The favorite icon reflects favoriteState here and again on each toggle below.
        favoriteMark.setImageResource(favoriteState > 0 ? R.drawable.d_favorites_add : R.drawable.d_favorites);

        displayText = getDisplayText(parsedResult);

        TextView typeTextView = resultContainer.findViewById(R.id.history_type_text_view);
        renameButton.setOnClickListener(new NameEditClickListener(this,parsedResult,typeTextView));
        favoriteMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between 0 and 1, updates the icon, and writes the new state to the
                // history row.
                favoriteState = favoriteState > 0 ? 0 : 1;
                favoriteMark.setImageResource(favoriteState > 0 ? R.drawable.d_favorites_add : R.drawable.d_favorites);
                HistoryManager.setFavorite(getActivity(),historyId,favoriteState);
            }
        });
        typeTextView.setText(getDisplayText(parsedResult));

        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getResources().getConfiguration().locale);
        TextView timeTextView = resultContainer.findViewById(R.id.time_text_view);
        // With a possible country in the metadata, the date, country and format share one line;
        // otherwise only date and format are shown. Errors leave the field unchanged.
        try {
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            boolean formatted = false;
            if (metadata != null && metadata.containsKey(ResultMetadataType.POSSIBLE_COUNTRY)) {
                String country = (String) metadata.get(ResultMetadataType.POSSIBLE_COUNTRY);
                timeTextView.setText(getString(R.string.result_date_country_format,formatter.format(new Date(result.getTimestamp())),country,result.getFormat()));
                formatted = true;
            }
            if (!formatted) {
                timeTextView.setText(getString(R.string.result_date_format,formatter.format(new Date(result.getTimestamp())),result.getFormat()));
            }
        } catch (Throwable unused) {
        }

        TextView metaTextView = resultContainer.findViewById(R.id.meta_text_view);
        View metaTextViewLabel = resultContainer.findViewById(R.id.meta_text_view_label);
        metaTextView.setVisibility(View.GONE);
        metaTextViewLabel.setVisibility(View.GONE);
        TextView contentsTextView = resultContainer.findViewById(R.id.contents_text_view);
        CharSequence displayContents = parsedResult.getDisplayContents();

        if (fromHistory) {
            // Logs one analytics event per bind, named by whether the result came from history or
            // from a scan.
            AnalyticsHelper.getInstance().logEventParams("HISTORY", "type", ""+parsedResult.getType().toString(), "format", ""+result.getFormat().toString());
        } else {
            AnalyticsHelper.getInstance().logEventParams("SCAN", "type", ""+parsedResult.getType().toString(), "format", ""+result.getFormat().toString());
        }

        // Links are underlined and clickable; other types get plain text.
        if (parsedResult.getType() == ParsedResultType.URI) {
            setLinkText(displayContents,contentsTextView);
        } else {
            contentsTextView.setText(displayContents);
        }
        // Shrinks the text by 1sp per four characters from 26sp, never below 20sp; 8 characters
        // give 24sp and 40 characters give 20sp.
        contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(20,26 - (displayContents.length() / 4)));

        // The supplement text is cleared before each bind and filled only by the URL data loader.
        TextView supplement = resultContainer.findViewById(R.id.contents_supplement_text_view);
        supplement.setText("");
        supplement.setOnClickListener(null);
        ViewGroup controlRow = resultContainer.findViewById(R.id.result_button_view);
        ViewGroup iconRow = resultContainer.findViewById(R.id.row1);
        ViewGroup secondRow = resultContainer.findViewById(R.id.row2);
        ResultAction[] actionList = parsedResult.getActions();
        controlRow.requestFocus();
        // Slots must exist before the action loop below calls findHiddenIcon.
        addResultIcons(iconRow,secondRow);
        boolean customUrl = prefs.getBoolean("g_preferences_show_custom_url",false);
        boolean copyClipboard = prefs.getBoolean("g_preferences_copy_to_clipboard",!AppSettings.getInstance().isClipboardDisabled());
        hasSupplement = false;
        if (customUrl) {
            Set<String> customSet = prefs.getStringSet("g_preferences_show_custom_url_type",null);
            // Each parsed type is matched to one string key in the chosen set. The custom action
            // is dropped only when a set exists, holds fewer than titleResIds.length - 1 keys, and
            // lacks this type's key; with no set, or a set that large, it stays for every type.
            if (customSet != null && customSet.size() < HistoryFilterAdapter.titleResIds.length - 1 && !((parsedResult.getType() == ParsedResultType.URI && customSet.contains("0")) || ((parsedResult.getType() == ParsedResultType.TEXT && customSet.contains("1")) || (parsedResult.getType() == ParsedResultType.PRODUCT && customSet.contains("3")) ||
                    (parsedResult.getType() == ParsedResultType.ADDRESSBOOK && customSet.contains("6")) || (parsedResult.getType() == ParsedResultType.EMAIL_ADDRESS && customSet.contains("8")) || (parsedResult.getType() == ParsedResultType.SMS && customSet.contains("9")) ||
                    (parsedResult.getType() == ParsedResultType.GEO && customSet.contains("10")) || (parsedResult.getType() == ParsedResultType.TEL && customSet.contains("5")) || (parsedResult.getType() == ParsedResultType.CALENDAR && customSet.contains("11")) ||
                    (parsedResult.getType() == ParsedResultType.WIFI && customSet.contains("2")) || (parsedResult.getType() == ParsedResultType.ISBN && customSet.contains("7")) || (parsedResult.getType() == ParsedResultType.BARCODE1D && customSet.contains("4"))))) {
                customUrl = false;
            }
        }
        // Copies the displayed contents and shows a toast unless the parsed result opts out or the
        // preference is off; copy failures are ignored.
        if (!parsedResult.shouldSkipClipboard()) {
            if (copyClipboard) {
                try {
                    ClipboardUtil.copy(displayContents, getActivity());
                    Toast.makeText(getActivity(), R.string.result_toast_clipboard_worning, Toast.LENGTH_LONG).show();
                } catch (Throwable ignored) {
                }
            }
        }

        // The copy action is only offered when the contents are not copied automatically.
        boolean showClipboardIcon = !copyClipboard;
        boolean hasWebsite;
        boolean hasEmail;
        boolean showProductAction;
        // Product, ISBN and 1D barcode results may get up to two extra domain actions, each
        // configured by a JSON string with "domain" and "tag". A bad or empty string just leaves
        // that action hidden.
        if (parsedResult.getType() == ParsedResultType.PRODUCT || parsedResult.getType() == ParsedResultType.ISBN || parsedResult.getType() == ParsedResultType.BARCODE1D) {
            showProductAction = AppSettings.getInstance().isProductActionShown();
            String firstDomainTag = AppSettings.getInstance().getFirstDomainTag();
            String secondDomainTag = AppSettings.getInstance().getSecondDomainTag();
            boolean hasFirst = false;
            boolean hasSecond = false;
            boolean firstFirst = false;
            if (firstDomainTag != null && !"".equals(firstDomainTag)) {
                try {
                    JSONObject json = new JSONObject(firstDomainTag);
                    parsedResult.setFirstDomain(json.getString("domain"),json.getString("tag"));
                    hasFirst = true;
                    if (json.has("first") && json.getBoolean("first")) {
                        firstFirst = true;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            if (secondDomainTag == null || "".equals(secondDomainTag)) {
                hasSecond = false;
            } else {
                try {
                    JSONObject json = new JSONObject(secondDomainTag);
                    parsedResult.setSecondDomain(json.getString("domain"),json.getString("tag"));
                    hasSecond = true;
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            // The promoted action sits at index 4 for product and 1D results and at index 5 for
            // ISBN.
            int secondIndex = 4;
            if (parsedResult.getType() != ParsedResultType.PRODUCT && parsedResult.getType() != ParsedResultType.BARCODE1D) {
                secondIndex = 5;
            }
            // Moves the action at secondIndex to the front and shifts the earlier ones right by
            // one; with six actions and index 4, a0..a5 becomes a4, a0, a1, a2, a3, a5.
            if (firstFirst) {
                ResultAction action = actionList[secondIndex];
                try {
                    System.arraycopy(actionList,0,actionList,1,Math.min(secondIndex,actionList.length));
                } catch (Throwable ignored) {
                }
                actionList[0] = action;
            }
            if (customUrl) {
                // For these types the custom action goes three places from the end, at index 3 of
                // a six-action list, or at 0 when the list is shorter.
                actionList = insertAction(actionList,new ResultAction(R.drawable.after_custom,-1,-1,(short) 3),Math.max(actionList.length - 3,0));
            }
            hasWebsite = hasFirst;
            hasEmail = hasSecond;
        } else {
            hasWebsite = false;
            showProductAction = false;
            hasEmail = false;
            if (customUrl) {
                // Other types get the custom action appended at the end.
                actionList = insertAction(actionList,new ResultAction(R.drawable.after_custom,-1,-1,(short) 3),actionList.length);
            }
        }
        // Index 0 keeps the parsed result's default search. Any other index picks a URL from the
        // array, except the last index, which uses the custom string and marks the search as
        // custom; with five URLs, index 2 uses the third URL and index 4 the custom string.
        int engine = prefs.getInt("g_preferences_search_engine_selection",0);
        if (engine > 0) {
            String[] searchUrls = getResources().getStringArray(R.array.search_engines_urls);
            engine = prefs.getInt("g_preferences_search_engine_selection",0);
            parsedResult.searchUrl = engine < searchUrls.length - 1 ? searchUrls[engine] : prefs.getString("g_preferences_search_engine_custom_string","");
            parsedResult.customSearch = engine == searchUrls.length - 1;
        }
        // When the internal browser is on, links open through openUrl in a custom tab instead of
        // the parsed result's default route.
        if (prefs.getBoolean("g_preferences_open_internal_browser",AppSettings.getInstance().isInternalBrowserDefault())) {
            parsedResult.openInBrowser = true;
            parsedResult.linkOpener = urlText -> openUrl(urlText);
        }
        // Runs after the link opener is set, so the auto-opened link takes the same route as the
        // open action.
        if (!fromHistory && !linkOpened && parsedResult.getType() == ParsedResultType.URI
                && prefs.getBoolean("g_preferences_auto_load_link", false)) {
            // a freshly scanned link opens at once, the way its open action opens it
            linkOpened = true;
            parsedResult.performAction(ParsedResult.OPEN_URL);
        }
        // Each action not filtered out by type takes the next free slot: types 0 and 1 need their
        // domain configured, type 2 needs the product action enabled, and type 4 needs automatic
        // copying to be off. Actions beyond the last slot are skipped.
        for (int j = 0; j < actionList.length; j++) {
            ResultAction action = actionList[j];
            if ((!hasWebsite && action.type == 0) || ((!hasEmail && action.type == 1) || ((!showProductAction && action.type == 2) || (!showClipboardIcon && action.type == 4)))) {
                continue;
            } else {
                View iconView = findHiddenIcon(iconRow,secondRow);
                if (iconView != null) {
                    ImageView iconImage = iconView.findViewById(R.id.icon);
                    TextView labelView = iconView.findViewById(R.id.label);
                    action.setIcon(iconImage);
                    // Type 3 is the custom action, labelled with the user's name from preferences;
                    // the rest use their label resource.
                    labelView.setText(action.type != 3 ? getResources().getString(action.labelResId) : prefs.getString("g_preferences_custom_url_name",""));
                    if (action.type == 3) {
                        iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Puts the URL-encoded contents in place of "{code}" in the user's
                                // template, so contents "a b" become "a+b". A valid URL opens as a
                                // link and anything else is handed to openInApp; errors are only
                                // logged.
                                String customUrl = prefs.getString("g_preferences_custom_url_string","");
                                if (customUrl != null) {
                                    try {
                                        String url = customUrl.replace("{code}", URLEncoder.encode(parsedResult.getDisplayContents() + "", "utf-8"));
                                        if (URLUtil.isValidUrl(url))
                                            parsedResult.openUrl(url);
                                        else
                                            parsedResult.openInApp(url);
                                    } catch (Throwable th) {
                                        th.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // The wrapper runs the parsed action; the inner listener logs the chosen
                        // action and, for action 1 of a Wi-Fi result, shows the clipboard toast.
                        iconView.setOnClickListener(new ActionClickListener(parsedResult, action.actionId, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnalyticsHelper.getInstance().logEventParams("RESULT_ACTION", "type", ""+parsedResult.getType().toString(), "format", ""+result.getFormat().toString(), "action", parsedResult.getActionText(action.actionId));
                                if (action.actionId == 1 && parsedResult.getType() == ParsedResultType.WIFI) {
                                    try {
                                        Toast.makeText(getActivity(), R.string.result_toast_clipboard_worning, Toast.LENGTH_LONG).show();
                                    } catch (Throwable unused) {
                                    }
                                }
                            }
                        }));
                    }
                }
            }
        }
        // Looks up data for the result's URL and writes it into the supplement view; the callback
        // does nothing with the returned list.
        if (prefs.getBoolean("g_preferences_retrieve_url_data", !AppSettings.getInstance().isUrlDataDisabled())) {
            UrlDataLoader.load(supplement, parsedResult.getUrl(), historyDatabase, getContext(), false, new UrlDataLoader.Callback() {
                @Override
                public void onDataLoaded(Collection<Spannable> list, int i) {
                }
            });
        }
    }

    /**
     * Repeats the export as a save once storage permission is granted, using the stored title, id
     * and format; a denial does nothing.
     */
    public void onSavePermissionResult(int requestCode,int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HistoryManager.exportRecords(this.getActivity(),true,displayText,historyId,exportAsCsv,13,false,-1,-1,false,null,null);
        }
    }

    /**
     * Returns a copy one longer with action placed at index, so inserting at 2 into five actions
     * gives six with the old index 2 at 3. An index outside 0..length makes arraycopy throw, and
     * the original array is returned unchanged.
     */
    public ResultAction[] insertAction(ResultAction[] original,ResultAction action,int index) {
        ResultAction[] actions = null;
        try {
            actions = new ResultAction[original.length + 1];
            System.arraycopy(original,0,actions,0,index);
            actions[index] = action;
            System.arraycopy(original,index,actions,index + 1,original.length - index);
        } catch (Throwable unused) {
            actions = original;
        }
        return actions;
    }

    /**
     * Underlines the whole text, falling back to plain text if the span cannot be set. A click
     * opens it with ACTION_VIEW as a new document and uses the parsed result's fallback when no
     * activity can handle it or the launch is refused.
     */
    void setLinkText(final CharSequence text, TextView contentsTextView) {
        try {
            SpannableString displayContents = new SpannableString(text);
            displayContents.setSpan(new UnderlineSpan(), 0, displayContents.length(), 0);
            contentsTextView.setText(displayContents);
        } catch (Exception unused) {
            contentsTextView.setText(text);
        }
        contentsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text.toString()));
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    getActivity().startActivity(intent);
                } catch (SecurityException | ActivityNotFoundException ignored) {
                    ParsedResult.openFallback(getActivity(),intent,text.toString());
                }
            }
        });
    }

    /**
     * Opens the URL in a custom tab; it does nothing once the fragment is detached.
     */
    private void openUrl(String url) {
        if (getActivity() != null) {
            ScreenSetup.createCustomTabsIntent(getActivity()).launchUrl(getActivity(),Uri.parse(url));
        }
    }

    /**
     * The menu holds four items when saving to history is on and only the two export items
     * otherwise, so each position is interpreted against saveToHistory in the listener below.
     */
    public void showOptionsMenu(View view) {
        boolean saveToHistory = prefs.getBoolean("g_preferences_save_to_history",true);
        ColorPopupWindow popup = new ColorPopupWindow(getActivity(),saveToHistory ? new int[]{R.drawable.clearhistory,R.drawable.export_txt,R.drawable.export_csv,R.drawable.d_create} : new int[]{R.drawable.export_txt,R.drawable.export_csv});
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setElevation(getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAsDropDown(view, -getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_xoffset), -getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_yoffset));
        popup.setSelectionListener(new IconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // With history on, position 0 deletes this row, clears the id and goes back;
                    // positions 1 and 2 open text and CSV export, and position 3 hands the id to
                    // the activity. With history off, positions 0 and 1 are the two exports. Any
                    // error is swallowed.
                    if (position == 0 && saveToHistory) {
                        HistoryManager.removeItem(getActivity(),historyId,favoriteOnly,favoriteState);
                        historyId = -1;
                        popup.dismiss();
                        ((BarcodeCaptureActivity) getActivity()).onBackPressed();
                    } else if ((position == 0 && !saveToHistory) || (position == 1 && saveToHistory)) {
                        showExportMenu(popup,view,displayText,historyId,false);
                    } else if ((position == 1 && !saveToHistory) || (position == 2 && saveToHistory)) {
                        showExportMenu(popup,view,displayText,historyId,true);
                    } else if (position == 3) {
                        if (getActivity() != null) {
                            ((BarcodeCaptureActivity) getActivity()).onOptionChosen(-1,historyId,favoriteOnly);
                        }
                        popup.dismiss();
                    }
                } catch (Throwable unused) {
                }
            }
        });
    }

    /**
     * Shows a share-or-save popup beside the anchor; a position above 0 means save. If building or
     * showing the popup throws, the same choice is offered as a dialog whose second item saves.
     */
    public void showExportMenu(PopupWindow parent,View view,String text,int historyId,boolean asCsv) {
        boolean error = false;

        try {
            IconMenuPopup iconPopup = new IconMenuPopup(getActivity());
            iconPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            iconPopup.setElevation(getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
            iconPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            iconPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            iconPopup.setOutsideTouchable(true);
            iconPopup.setFocusable(true);
            // Shifts the popup left by 97% of the anchor's width and up by its height; an anchor
            // 200px wide and 60px high gives offsets of -194 and -60.
            iconPopup.showAsDropDown(view,(int) (-view.getWidth() * 0.97),-view.getHeight());
            iconPopup.setOnItemClickListener(new IconAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Both popups are dismissed only after the export call; a failure leaves
                        // them open.
                        exportResult(text,historyId,asCsv,position > 0);
                        iconPopup.dismiss();
                        parent.dismiss();
                    } catch (Throwable th) {
                    }
                }
            });
        } catch (Throwable th) {
            error = true;
        }
        // Only reached when the popup failed, so exactly one of the two choosers is shown.
        if (error) {
            androidx.appcompat.app.AlertDialog.Builder exportDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            exportDialog.setSingleChoiceItems(new String[]{getActivity().getString(R.string.button_share),getActivity().getString(R.string.save)},-1,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    exportResult(text,historyId,asCsv,i > 0);
                    dialog.dismiss();
                }
            });
            exportDialog.setCancelable(true);
            exportDialog.setNegativeButton(R.string.button_cancel,null);
            exportDialog.show();
        }
    }
}
