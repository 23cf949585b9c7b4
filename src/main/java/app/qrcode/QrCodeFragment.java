/*
 * Fragment that hosts a code-entry form and, after generation, the resulting code, and swaps
 * between two containers in its layout. onCreate turns the arguments into an index, flags and
 * optional pending arguments. onCreateView then shows a saved contact, a result restored from text
 * or history, or the entry form chosen by FragmentFactory. The generate menu item builds a bundle
 * from the form and opens QrResultFragment in the result container; handleBack and hideResult
 * remove it and show the form again. Toolbar items, footer visibility and bottom padding follow
 * which container is shown and whether the soft keyboard is open.
 */
package app.qrcode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import barcode.ScanResult;
import app.encode.ContactFragment;
import app.encode.EncodeFragment;
import app.encode.FragmentFactory;
import app.history.HistoryManager;
import host.Callback;
import util.ResultHost;
import host.ViewUtils;
import result.ParsedResultFactory;
import qr.create.QrTypes;
import com.mobile.qrcodereader.R;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;


import java.util.ArrayList;
import java.util.Arrays;

public class QrCodeFragment extends Fragment {
    /**
     * Tags reported to the host in onResume: TAG while the form is shown, TAG_MY_QR for the
     * contact form, TAG_PREV while a result is shown.
     */
    public final static String TAG = QrCodeFragment.class.getName(), TAG_PREV = QrCodeFragment.class.getName() + "prev", TAG_MY_QR = QrCodeFragment.class.getName() + "my_qr";
    /**
     * generateIndex addresses QrTypes.icons, or randomTypes when it runs past them; insertDataId
     * is a history record id, -1 when there is none.
     */
    int generateIndex, topMenuColor, insertDataId = -1, bottomPadding;
    EncodeFragment currentFragment;
    /**
     * Bundle for the next form or result; showGenerateFragment applies it once and then clears it.
     */
    Bundle pendingArgs = null;
    boolean isContact = false, isRandom = false, favOnly = false, showEditMenu, useDefaultText = false;
    AddressBookParsedResult contactData;
    ViewGroup contentContainer, resultContainer;
    QrResultFragment resultFragment;
    TextView titleView;
    ImageView iconView;
    Toolbar toolbar;
    View containerView;
    View contentView;
    ToolbarHost listener;
    // Indexes past the standard types address the random types list
    int getCodeIndex() {
        // With N icons, generateIndex N+2 gives 2, the third random type; indexes below N are
        // returned unchanged.
        return generateIndex > QrTypes.icons.length - 1 ? (generateIndex - QrTypes.icons.length) : generateIndex;
    }
    /**
     * Null when no preset text was given; onCreate sets it to an empty string for index 0.
     */
    String randomText = null;
    /**
     * randomText is only stored when non-null, so onCreate can tell absence from an empty string
     * through containsKey.
     */
    public static QrCodeFragment newInstance(FragmentActivity activity, int generateIndex, int topMenuColor, int historyId, boolean favOnly, String randomText, Callback<Boolean> listener) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putInt("generate_index", generateIndex);
        args.putInt("topmenucolor", topMenuColor);
        args.putInt("insert_data", historyId);
        args.putBoolean("fav_only", favOnly);
        if (randomText != null) {
            args.putString("random_text", randomText);
        }
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Forwarded only while the result fragment is attached; otherwise the result is dropped.
     */
    public void onPermissionsResult(int requestCode, int[] grantResults) {
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.onPermissionResult(requestCode, grantResults);
        }
    }
    public boolean handleBack() {
        // Consumes back only when a result is shown, it is not an own-contact result (myQrId 1),
        // and either no preset text was given or the default text is in use.
        if (resultFragment != null && resultFragment.isAdded() && resultFragment.myQrId != 1 && (randomText == null || useDefaultText)) {
            if (getArguments() != null) {
                // Keeps the result's database id, so the next showResultFragment passes the same
                // record id on.
                insertDataId = resultFragment.dbId;
            }
            try {
                // commit can throw once state is saved, so the code retries with
                // commitAllowingStateLoss and ignores a second failure.
                getFragmentManager().beginTransaction().remove(resultFragment).commit();
            } catch (Throwable th) {
                try {
                    getFragmentManager().beginTransaction().remove(resultFragment).commitAllowingStateLoss();
                } catch (Throwable th2) {
                }
            }
            contentContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            this.updateToolbarMenu();
            return true;
        }
        return false;
    }
    /**
     * Unlike handleBack, this needs an attached view and also rebuilds the entry form, because the
     * contact view may never have created one.
     */
    public boolean hideResult() {
        if (resultFragment != null && resultFragment.isAdded() && isAdded() && getView() != null) {
            // Cleared so that later results open in mode -1 and onResume reports TAG instead of
            // TAG_MY_QR.
            isContact = false;
            try {
                getFragmentManager().beginTransaction().remove(resultFragment).commit();
            } catch (Throwable th) {
                try {
                    getFragmentManager().beginTransaction().remove(resultFragment).commitAllowingStateLoss();
                } catch (Throwable th2) {
                }
            }
            contentContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            this.updateToolbarMenu();
            this.showGenerateFragment(getView());
            return true;
        }
        return false;
    }
    /**
     * Asks an attached result to save its image again; any error is ignored.
     */
    public void refreshFragment() {
        if (resultFragment != null && resultFragment.isAdded()) {
            try {
                resultFragment.saveQrImage();
            } catch (Throwable e) {
            }
        }
    }
    /**
     * Adds generate and pick only when absent, so repeated calls never duplicate them; order 1
     * places pick before generate. The host menu is disabled while the form is shown.
     */
    void updateToolbarMenu() {
        if (toolbar != null && toolbar.getMenu() != null) {
            if (toolbar.getMenu().findItem(R.id.action_generate) == null) {
                MenuItem editItem = toolbar.getMenu().add(0, R.id.action_generate, 2, "");
                editItem.setIcon(R.drawable.ic_generate);
                editItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (showEditMenu) {
                if (toolbar.getMenu().findItem(R.id.action_pick) == null) {
                    MenuItem favItem = toolbar.getMenu().add(0, R.id.action_pick, 1, "");
                    favItem.setIcon(R.drawable.ic_pick_contact);
                    favItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
        if (listener != null) {
            listener.setMenuEnabled(false);
        }
    }
    void showGenerateFragment(View rootView) {
        // Random types all use factory index 11, with the concrete type passed as KEY_FORMAT.
        currentFragment = new FragmentFactory().createFragment(isRandom ? 11 : getCodeIndex());
        // Pending arguments take precedence over the random format and are cleared so they apply
        // to one form only.
        if (pendingArgs != null) {
            currentFragment.setArguments(pendingArgs);
            pendingArgs = null;
        } else if (isRandom) {
            Bundle args = new Bundle();
            args.putString(ParsedResultFactory.KEY_FORMAT, QrTypes.randomTypes[getCodeIndex()].toString());
            currentFragment.setArguments(args);
        }
        // The form is committed only if this view has a generate_container.
        if (currentFragment != null && rootView.findViewById(R.id.generate_container) != null) {
            try {
                getFragmentManager().beginTransaction().replace(R.id.generate_container, currentFragment).commit();
            } catch (Throwable th) {
                try {
                    getFragmentManager().beginTransaction().replace(R.id.generate_container, currentFragment).commitAllowingStateLoss();
                } catch (Throwable th2) {
                }
            }
        }
    }
    /**
     * Each listed format maps to itself; any other constant falls back to QR_CODE.
     */
    public static BarcodeFormat toEncodeFormat(BarcodeFormat barcodeFormat) {
        switch (barcodeFormat) {
            case QR_CODE:
                return BarcodeFormat.QR_CODE;
            case DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case AZTEC:
                return BarcodeFormat.AZTEC;
            case PDF_417:
                return BarcodeFormat.PDF_417;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_EAN_EXTENSION:
                return BarcodeFormat.UPC_EAN_EXTENSION;
            case EAN_8:
                return BarcodeFormat.EAN_8;
            case EAN_13:
                return BarcodeFormat.EAN_13;
            case RSS_14:
                return BarcodeFormat.RSS_14;
            case RSS_EXPANDED:
                return BarcodeFormat.RSS_EXPANDED;
            case ITF:
                return BarcodeFormat.ITF;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case CODE_93:
                return BarcodeFormat.CODE_93;
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case MAXICODE:
                return BarcodeFormat.MAXICODE;
            default:
                return BarcodeFormat.QR_CODE;
        }
    }
    /**
     * asCsv picks the export format and the chosen row picks the action: position 0 for the first
     * icon, greater than 0 for the second. Both popups are dismissed after a choice.
     */
    public void showExportMenu(final PopupWindow popup, final View v, final boolean asCsv) {
        boolean showOld = false;
        try {
            final IconMenuPopup iconPopup = new IconMenuPopup(getActivity());
            iconPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            iconPopup.setElevation(getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
            iconPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            iconPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            iconPopup.setOutsideTouchable(true);
            iconPopup.setFocusable(true);
            // Shifts the popup left by 97% of the anchor width and up by its height; a 100 by 40
            // px anchor gives offsets -97 and -40.
            iconPopup.showAsDropDown(v, (int) (-v.getWidth() * 0.97), -v.getHeight());
            iconPopup.setOnItemClickListener(new IconAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    resultFragment.exportRecord(asCsv, position > 0);
                    iconPopup.dismiss();
                    popup.dismiss();
                }
            });
        } catch (Throwable e) {
            // Any failure while building or showing the popup switches to a dialog offering the
            // same two choices in the same order.
            showOld = true;
        }
        // Fall back to a plain dialog when the popup cannot be shown
        if (showOld) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setSingleChoiceItems(new String[]{getActivity().getString(R.string.button_share), getActivity().getString(R.string.save)}, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultFragment.exportRecord(asCsv, which > 0);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
        }
    }
    /**
     * Four actions, in the order of the drawables: position 0 deletes the record, 1 and 2 export
     * as text or CSV, 3 closes the result.
     */
    public void showOptionsMenu(View v) {
        ColorPopupWindow popup = new ColorPopupWindow(this.getActivity(), new int[]{R.drawable.clearhistory, R.drawable.export_txt,
                R.drawable.export_csv, R.drawable.ic_close});
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_color)));
        popup.setElevation(getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        int width = -getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_xoffset);
        int height = -getActivity().getResources().getDimensionPixelSize(R.dimen.options_pop_yoffset);
        popup.showAsDropDown(v, width, height);
        popup.setSelectionListener(new IconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are ignored when no result is shown.
                if (resultFragment == null || resultFragment.isDetached()) {
                    return;
                }
                if (position == 0) {
                    popup.dismiss();
                    resultFragment.removeRecord(favOnly);
                    // The id is reset in both the field and the arguments, so a re-created
                    // fragment does not load the deleted record again.
                    insertDataId = -1;
                    if (getArguments() != null) {
                        getArguments().putInt("insert_data", -1);
                    }
                    // A saved own contact is rebuilt through hideResult; every other result goes
                    // back to its form through handleBack.
                    if (!isContact || contactData == null) {
                        QrCodeFragment.this.handleBack();
                        return;
                    } else {
                        hideResult();
                        return;
                    }
                }
                if (position == 1) {
                    showExportMenu(popup, view, false);
                } else if (position == 2) {
                    showExportMenu(popup, view, true);
                } else if (position == 3) {
                    popup.dismiss();
                    if (!isContact || contactData == null) {
                        QrCodeFragment.this.handleBack();
                    } else {
                        hideResult();
                    }
                }
            }
        });
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarHost) {
            listener = (ToolbarHost) context;
            toolbar = listener.getToolbar();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            generateIndex = getArguments().getInt("generate_index");
            if (generateIndex == 0) {
                // Index 0 starts from empty preset text but keeps the form visible and still lets
                // back work.
                useDefaultText = true;
                if (randomText == null) {
                    randomText = "";
                }
            }
            topMenuColor = getArguments().getInt("topmenucolor");
            insertDataId = getArguments().getInt("insert_data");
            favOnly = getArguments().getBoolean("fav_only", false);
            // Index 10 is the contact type; indexes 3 and 10 also get the pick item.
            isContact = generateIndex == 10;
            showEditMenu = (generateIndex == 3 || generateIndex == 10);
            if (getArguments().containsKey("random_text")) {
                randomText = getArguments().getString("random_text");
            }
            if (generateIndex == -1 && insertDataId >= 0) {
                // Element 0 of the mapped array holds the form arguments and element 2 holds the
                // type index.
                ScanResult scanRec = HistoryManager.getResultById(getActivity(), insertDataId);
                Object[] bundled = ResultBundleMapper.toBundleArray(scanRec);
                pendingArgs = (Bundle) bundled[0];
                generateIndex = (int) bundled[2];
            }
            // Checked before the randomText branch, so an index set there never sets isRandom.
            if (generateIndex > QrTypes.icons.length - 1) {
                isRandom = true;
            }
            if (randomText != null) {
                ScanResult scanRec = new ScanResult(randomText, null, BarcodeFormat.QR_CODE);
                Object[] bundled = ResultBundleMapper.toBundleArray(scanRec);
                pendingArgs = (Bundle) bundled[0];
                generateIndex = (int) bundled[2];
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // No items are added while a saved contact is shown; generate is added only without preset
        // text, or when default text is in use.
        if (!isContact || contactData == null) {
            if (randomText == null || useDefaultText) {
                MenuItem item = menu.add(0, R.id.action_generate, 2, "");
                item.setIcon(R.drawable.ic_generate);
                item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (showEditMenu) {
                MenuItem favItem = menu.add(0, R.id.action_pick, 1, "");
                favItem.setIcon(R.drawable.ic_pick_contact);
                favItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        // The activity is cast to ResultHost here and below, so the host activity must implement
        // it.
        bottomPadding = getActivity() != null ? ((ResultHost) getActivity()).getBottomBarHeight() : 0;
        containerView = view;
        ViewUtils.applyBottomInset(view, bottomPadding);
        if (getActivity() != null && getActivity().getWindow() != null) {
            // The window content view is watched to detect the soft keyboard through
            // layoutListener.
            contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(topMenuColor));
        }
        contentContainer = view.findViewById(R.id.content_container);
        resultContainer = view.findViewById(R.id.result_container);
        titleView = view.findViewById(R.id.title_text);
        iconView = view.findViewById(R.id.icon_image);
        // The title and icon are set only when the code index is within the list it addresses.
        if ((getCodeIndex() >= 0 && getCodeIndex() < QrTypes.randomTypes.length && isRandom) || (getCodeIndex() < QrTypes.titles.length && getCodeIndex() < QrTypes.icons.length)) {
            if (isRandom) {
                titleView.setText(QrTypes.randomTypes[getCodeIndex()].toString());
            } else {
                titleView.setText(QrTypes.titles[getCodeIndex()]);
            }
            iconView.setImageResource(isRandom ? R.drawable.ic_create_white_24dp : QrTypes.icons[getCodeIndex()]);
        }
        if (isContact) {
            // The own contact is read from history by the id stored in preferences; only an
            // address book result is kept.
            SharedPreferences contactPrefs = getActivity().getSharedPreferences("my_contact", Context.MODE_PRIVATE);
            int contactId = contactPrefs.getInt("db_id", -1);
            ScanResult result = HistoryManager.getResultById(getActivity(), contactId);
            if (result != null) {
                ParsedResult res = ParsedResultFactory.parseResult(result);
                if (res instanceof AddressBookParsedResult) {
                    contactData = (AddressBookParsedResult) res;
                }
            }
        }
        // The order decides the screen: a saved contact first, then restored preset content,
        // otherwise the entry form.
        if (contactData != null) {
            showContactResult();
        } else if (randomText != null && !useDefaultText) {
            restoreContent();
        } else {
            showGenerateFragment(view);
        }
        if (listener != null) {
            listener.setFooterVisible(true);
        }
        if (getActivity() != null && !isDetached()) {
            ((ResultHost) getActivity()).onFragmentViewCreated(view, null, TAG);
        }
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView so it stops reacting after the view is gone,
        // and shows the footer again.
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (listener != null) {
            listener.setFooterVisible(true);
        }
        if (getActivity() != null && !isDetached()) {
            ((ResultHost) getActivity()).onFragmentViewDestroyed(null, TAG);
        }
    }
    @Override
    public void onDetach() {
        // Cleared so that no host callbacks run after detach.
        listener = null;
        super.onDetach();
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_generate) {
            try {
                // An invalid form input throws from buildBundle and is shown as a toast; a null
                // currentFragment ends up in the same catch.
                showResultFragment(currentFragment.buildBundle());
            } catch (Throwable e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(isRandom ? R.string.error_random_input : R.string.error_input), Toast.LENGTH_LONG).show();
                }
            }
        } else if (item.getItemId() == R.id.action_pick) {
            if (currentFragment != null && currentFragment instanceof ContactFragment) {
                ((ContactFragment) currentFragment).pickContact();
            }
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports TAG_PREV only while an attached result is shown; otherwise it reports TAG_MY_QR
        // for a contact and TAG otherwise.
        if (getActivity() != null && !isDetached()) {
            ((ResultHost) getActivity()).onFragmentResumed(this, true, resultFragment == null || resultFragment.isDetached() ? (isContact ? TAG_MY_QR : TAG) : TAG_PREV);
        }
    }
    /**
     * Copies the contact fields into list entries of a bundle, with the first name or an empty
     * one, and skips empty organization and title values. It marks the bundle as a contact, shows
     * it as a result and removes the form items.
     */
    void showContactResult() {
        if (contactData != null) {
            Bundle bundle = new Bundle();
            if (contactData.getNames() != null) {
                String name = this.contactData.getNames() != null && this.contactData.getNames().length > 0 ? this.contactData.getNames()[0] : "";
                bundle.putString(ParsedResultFactory.KEY_NAME, name);
            }
            if (contactData.getPhoneNumbers() != null) {
                bundle.putStringArrayList(ParsedResultFactory.KEY_PHONES, new ArrayList<>(Arrays.asList(this.contactData.getPhoneNumbers())));
            }
            if (contactData.getOrg() != null) {
                if (!"".equals(contactData.getOrg())) {
                    bundle.putStringArrayList(ParsedResultFactory.KEY_ORGANIZATION, new ArrayList<String>() {
                        {
                            add(QrCodeFragment.this.contactData.getOrg());
                        }
                    });
                }
            }
            if (contactData.getEmails() != null) {
                bundle.putStringArrayList(ParsedResultFactory.KEY_EMAILS, new ArrayList<>(Arrays.asList(this.contactData.getEmails())));
            }
            if (contactData.getAddresses() != null) {
                bundle.putStringArrayList(ParsedResultFactory.KEY_ADDRESSES, new ArrayList<>(Arrays.asList(this.contactData.getAddresses())));
            }
            if (contactData.getURLs() != null) {
                bundle.putStringArrayList(ParsedResultFactory.KEY_URLS, new ArrayList<>(Arrays.asList(this.contactData.getURLs())));
            }
            if (contactData.getTitle() != null) {
                if (!"".equals(contactData.getTitle())) {
                    bundle.putStringArrayList(ParsedResultFactory.KEY_TITLE, new ArrayList<String>() {
                        {
                            add(QrCodeFragment.this.contactData.getTitle());
                        }
                    });
                }
            }
            bundle.putString("ENCODE_TYPE", "CONTACT_TYPE");
            showResultFragment(bundle);
            if (toolbar != null && toolbar.getMenu() != null) {
                toolbar.getMenu().removeItem(R.id.action_generate);
                if (showEditMenu) {
                    toolbar.getMenu().removeItem(R.id.action_pick);
                }
            }
        }
    }
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                if (isDetached() || containerView == null) {
                    return;
                }
                // A large height difference means the soft keyboard is showing
                int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                // With a 2000 px root and 1200 px content the difference is 800, above 680, so
                // padding drops to zero and the footer hides.
                if (heightDiff > contentView.getRootView().getHeight() * 0.34) {
                    containerView.setPadding(0, 0, 0, 0);
                    if (listener != null) {
                        listener.setFooterVisible(false);
                    }
                } else {
                    if (listener != null) {
                        listener.setFooterVisible(true);
                    }
                    // Without the keyboard, the footer returns and the bottom padding again clears
                    // the host's bottom bar.
                    containerView.setPadding(0, 0, 0, bottomPadding);
                }
            } catch (Throwable th) {
            }
        }
    };
    /**
     * Null arguments are ignored. Otherwise the keyboard is hidden, the containers swap, a new
     * result fragment replaces any earlier one, and the form items are removed.
     */
    void showResultFragment(Bundle args) {
        if (args != null) {
            try {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            } catch (Throwable th) {
            }
            contentContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            // Mode: -1 for a regular code, 1 for an own contact, 0 for a contact not yet saved
            resultFragment = QrResultFragment.newInstance(args, generateIndex, insertDataId, isContact ? (contactData != null ? 1 : 0) : -1);
            try {
                getFragmentManager().beginTransaction().replace(R.id.result_container, resultFragment).commit();
            } catch (Throwable th) {
                try {
                    getFragmentManager().beginTransaction().replace(R.id.result_container, resultFragment).commitAllowingStateLoss();
                } catch (Throwable th2) {
                }
            }
            updateMenuVisibility();
        }
    }
    /**
     * Reverses updateToolbarMenu: removes the form items and enables the host menu for the result.
     */
    void updateMenuVisibility() {
        if (toolbar != null && toolbar.getMenu() != null) {
            toolbar.getMenu().removeItem(R.id.action_generate);
            if (showEditMenu) {
                toolbar.getMenu().removeItem(R.id.action_pick);
            }
        }
        if (listener != null) {
            listener.setMenuEnabled(true);
        }
    }
    /**
     * Shows the pending arguments as a result, but only when onCreate produced them; otherwise the
     * screen stays empty.
     */
    void restoreContent() {
        if (pendingArgs != null) {
            showResultFragment(pendingArgs);
            if (toolbar != null && toolbar.getMenu() != null) {
                toolbar.getMenu().removeItem(R.id.action_generate);
                if (showEditMenu) {
                    toolbar.getMenu().removeItem(R.id.action_pick);
                }
            }
        }
    }
}
