/*
 * Lets the user edit a custom search-engine URL kept in the app preferences and keeps the saved
 * engine selection consistent with it. The last entry of the search_engines string array stands
 * for the custom engine. Saving a real URL selects that entry, while saving an empty or
 * placeholder URL moves the selection back to the first engine, but only if the custom one was
 * selected. On dismissal, a parent fragment implementing EngineDialogListener is notified before
 * the base dismissal runs.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mobile.qrcodereader.R;

import common.PreferenceUtil;

public class CustomEngineDialog extends DialogFragment {

    public static final String TAG = CustomEngineDialog.class.getName();

    EditText urlInput;

    String engineUrl = "";

    /**
     * Returns the new dialog, or null when the fragment is null or a dialog with this tag is
     * already in its child fragment manager.
     */
    public static CustomEngineDialog showIn(Fragment fragment) {
        if (fragment != null) {
            // Only show a new dialog if it's not opened yet
            if (fragment.getChildFragmentManager().findFragmentByTag(TAG) == null) {
                CustomEngineDialog dialog = CustomEngineDialog.newInstance();
                dialog.setArguments(new Bundle());
                dialog.setCancelable(true);
                dialog.show(fragment.getChildFragmentManager(), TAG);
                return dialog;
            }
        }
        return null;
    }

    public static CustomEngineDialog newInstance() {
        CustomEngineDialog dialog = new CustomEngineDialog();

        dialog.setArguments(new Bundle());

        return dialog;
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
        final SharedPreferences prefs = PreferenceUtil.getPreferences(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_custom_engine_layout, null, false);

        urlInput = view.findViewById(R.id.url);

        final Button okButton = view.findViewById(R.id.ok);

        urlInput.setText(prefs.getString("g_preferences_search_engine_custom_string", ""));

        // An empty stored URL is shown as the http placeholder; saving that unchanged text counts
        // as having no custom engine.
        if ("".equals("" + urlInput.getText())) {
            urlInput.setText(getResources().getString(R.string.http));
        }

        engineUrl = "" + urlInput.getText();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String customUrl = "" + urlInput.getText();

                // The URL text is saved exactly as typed in every case, even when it is empty or
                // only the placeholder; only the selection below depends on its content.
                prefs.edit().putString("g_preferences_search_engine_custom_string", customUrl).apply();

                // With five engines, for example, the custom entry is index 4. A blank or
                // placeholder URL resets a selection of 4 to 0 and leaves any other selection
                // alone, while a real URL always sets the selection to 4.
                if ("".equals(customUrl) || getResources().getString(R.string.http).equals(customUrl)) {
                    if (prefs.getInt("g_preferences_search_engine_selection", 0) ==
                            getResources().getStringArray(R.array.search_engines).length - 1)
                        prefs.edit().putInt("g_preferences_search_engine_selection", 0).apply();
                } else {
                    prefs.edit().putInt("g_preferences_search_engine_selection",
                                        getResources().getStringArray(R.array.search_engines).length - 1).apply();
                }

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
        if (getParentFragment() != null && getParentFragment() instanceof CustomEngineDialog.EngineDialogListener) {
            ((EngineDialogListener) getParentFragment()).onEngineDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    public interface EngineDialogListener {
        void onEngineDialogDismissed();
    }
}
