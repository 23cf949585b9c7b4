/*
 * Shows a settings dialog for a user-defined custom action: a display name, a URL, a show checkbox
 * and the set of code types it applies to. All of these are loaded from the app preferences and
 * written back only when OK is pressed. The type picker is handled by TargetsClickListener and
 * TargetsChoiceListener, which edit this dialog's selectedTypes set directly and refresh its
 * description line. On dismissal, a parent fragment that implements CustomActionListener is
 * notified so it can refresh its own view.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mobile.qrcodereader.R;

import history.HistoryFilterAdapter;

import java.util.HashSet;
import java.util.Set;

import common.PreferenceUtil;

public class CustomActionDialog extends DialogFragment {

    public static final String TAG = CustomActionDialog.class.getName();

    EditText nameInput;
    EditText urlInput;
    CheckBox showCheckBox;

    SharedPreferences prefs;

    /**
     * Holds type positions as decimal strings, "0" meaning the first entry of
     * HistoryFilterAdapter.titleResIds. It is shared with the picker listeners, which add to and
     * remove from it while the dialog is open.
     */
    Set<String> selectedTypes;

    /**
     * Looks up the class-name tag in the fragment's child fragment manager, so repeated calls
     * while the dialog is showing open only one copy; a null fragment does nothing.
     */
    public static void showIn(Fragment fragment) {
        if (fragment != null) {
            // Only show a new dialog if it's not opened yet
            if (fragment.getChildFragmentManager().findFragmentByTag(TAG) == null) {
                CustomActionDialog dialog = CustomActionDialog.newInstance();
                dialog.setArguments(new Bundle());
                dialog.setCancelable(true);
                dialog.show(fragment.getChildFragmentManager(), TAG);
            }
        }
    }

    public static CustomActionDialog newInstance() {
        CustomActionDialog currentDialog = new CustomActionDialog();

        currentDialog.setArguments(new Bundle());

        return currentDialog;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                                                                               android.R.style.Theme_DeviceDefault_Dialog_NoActionBar))
                                           .setCancelable(true)
                                           .create();
        prefs = PreferenceUtil.getPreferences(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_custom_action_layout, null, false);

        nameInput = view.findViewById(R.id.name);
        urlInput = view.findViewById(R.id.url);
        final View targetsView = view.findViewById(R.id.select_targets_action);
        final TextView descView = view.findViewById(R.id.desc);
        showCheckBox = view.findViewById(androidx.appcompat.R.id.checkbox);

        final Button okButton = view.findViewById(R.id.ok);
        final ViewGroup checkMarkContainer = view.findViewById(R.id.check_mark_container);

        nameInput.setText(prefs.getString("g_preferences_custom_url_name", ""));
        urlInput.setText(prefs.getString("g_preferences_custom_url_string", ""));

        // An empty stored URL is replaced by the http placeholder text so the field starts with a
        // scheme. The OK handler treats that exact text the same as an empty URL.
        if ("".equals("" + urlInput.getText())) {
            urlInput.setText(getResources().getString(R.string.http));
        }

        showCheckBox.setChecked(prefs.getBoolean("g_preferences_show_custom_url", false));

        // Both arrays carry one extra leading slot for the "all" entry, so list row i maps to
        // stored type index i - 1; e.g. row 3 is stored as "2".
        final String[] typeNames = new String[HistoryFilterAdapter.titleResIds.length + 1];
        final boolean[] checkedItems = new boolean[HistoryFilterAdapter.titleResIds.length + 1];
        selectedTypes = prefs.getStringSet("g_preferences_show_custom_url_type", new HashSet<String>());
        StringBuilder sb = new StringBuilder();
        typeNames[0] = getResources().getString(R.string.all);

        for (int i = 1; i < typeNames.length; i++) {
            typeNames[i] = getResources().getString(HistoryFilterAdapter.titleResIds[i - 1]);
            checkedItems[i] = selectedTypes.contains("" + (i - 1));
            if (checkedItems[i]) {
                sb.append(typeNames[i]);
                sb.append(" ");
            }
        }
        // The description lists the chosen type names separated by spaces and is hidden entirely
        // when no type is selected.
        descView.setText(sb.toString());
        descView.setVisibility(selectedTypes.size() > 0 ? View.VISIBLE : View.GONE);

        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Tapping anywhere in the container toggles the checkbox, so the whole container acts as
        // the checkbox's touch target.
        checkMarkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCheckBox.setChecked(!showCheckBox.isChecked());
            }
        });

        targetsView.setOnClickListener(new TargetsClickListener(this, checkedItems, typeNames, descView));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String customUrl = "" + urlInput.getText();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("g_preferences_custom_url_string", customUrl);
                editor.putString("g_preferences_custom_url_name", "" + nameInput.getText());

                // The show flag is stored as true only if the box is checked and the URL is
                // neither empty nor exactly the placeholder. A checked box with an unfilled URL is
                // therefore saved as hidden.
                editor.putBoolean("g_preferences_show_custom_url",
                                  showCheckBox.isChecked() && !"".equals(customUrl) &&
                                          !getResources().getString(R.string.http).equals(customUrl));
                editor.putStringSet("g_preferences_show_custom_url_type", selectedTypes).apply();
                dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setView(view);

        return dialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only the parent fragment is told; a fragment that does not implement the listener gets
        // no callback.
        if (getParentFragment() != null && getParentFragment() instanceof CustomActionDialog.CustomActionListener) {
            ((CustomActionListener) getParentFragment()).onCustomActionDismissed();
        }
    }

    public interface CustomActionListener {
        void onCustomActionDismissed();
    }
}
