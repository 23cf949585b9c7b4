/*
 * Collects Wi-Fi network details for encoding. onCreateView binds the SSID, password, security
 * spinner and hidden checkbox, fills the spinner with three labels and restores the values from
 * the arguments. getParams validates the input and maps the spinner position onto securityTypes,
 * whose order must match those labels. getBundle packs the params together with the hidden flag
 * and the type for the caller.
 */
package app.encode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import com.mobile.qrcodereader.R;
import result.ParsedResultFactory;

public class WifiFragment extends EncodeFragment {
    EditText ssidView;
    EditText passwordView;
    TextView ssidErrorView;
    TextView passwordErrorView;
    Spinner securitySpinner;
    CheckBox hiddenCheckBox;



    /**
     * Holds the code written for each spinner position: index 0 pairs with the WPA/WPA2 label, 1
     * with WEP and 2 with the no-password label.
     */
    String[] securityTypes = new String[]{
            "WPA", "WEP", "nopass"
    };

    @Override
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // The hidden flag is a boolean, so it goes into the bundle directly rather than through
        // the string map.
        bundle.putBoolean(ParsedResultFactory.HIDDEN, hiddenCheckBox.isChecked());
        bundle.putString("ENCODE_TYPE", getEncodeType());
        return bundle;
    }

    @Override
    public Map<String, String> getParams() {
        ssidErrorView.setVisibility(View.GONE);
        passwordErrorView.setVisibility(View.GONE);
        if ("".equals(ssidView.getText().toString())) {
            ssidErrorView.setVisibility(View.VISIBLE);
            return null;
        }

        // the third security option needs no password
        if ("".equals(passwordView.getText().toString()) && securitySpinner.getSelectedItemPosition() != 2) {

            passwordErrorView.setVisibility(View.VISIBLE);

            return null;
        }
        // Even with no-password security, the empty password is still put into the map under
        // PASSWORD.
        definedParams.put(ParsedResultFactory.SSID, ssidView.getText().toString());
        definedParams.put(ParsedResultFactory.PASSWORD, passwordView.getText().toString());
        definedParams.put(ParsedResultFactory.SECURITY, securityTypes[securitySpinner.getSelectedItemPosition()]);
        return definedParams;
    }


    @Override
    public String getEncodeType() {
        return "WIFI_TYPE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.encode_wifi, null, false);
        ssidView = view.findViewById(R.id.ssid);
        passwordView = view.findViewById(R.id.password);
        securitySpinner = view.findViewById(R.id.security_spinner);
        hiddenCheckBox = view.findViewById(R.id.hidden_checkbox);
        ssidErrorView = view.findViewById(R.id.ssid_error);
        passwordErrorView = view.findViewById(R.id.password_error);
        Bundle b = getArguments();
        // The order of these labels fixes the index mapping used by securityTypes and by the
        // matching loop below.
        String[] content = new String[]{"WPA/WPA2", "WEP", getActivity().getResources().getString(R.string.no_password)};
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, content);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securitySpinner.setAdapter(adapter);
        if (b != null) {
            ssidView.setText(b.getString(ParsedResultFactory.SSID));
            passwordView.setText(b.getString(ParsedResultFactory.PASSWORD));
            hiddenCheckBox.setChecked(b.getBoolean(ParsedResultFactory.HIDDEN, false));
            String security = b.getString(ParsedResultFactory.SECURITY);
            int i = 0;
            // Picks the first label whose lowercase text contains the stored security code. For
            // example, "WPA" becomes "wpa" and matches "wpa/wpa2" at index 0, while "WEP" matches
            // index 1.
            for (; i < 3; i++) {
                if (content[i].toLowerCase().contains(security.toLowerCase())) {
                    break;
                }
            }
            // no option matched: fall back to the second one
            if (i > 2) i = 1;
            // Passing false selects the entry without animating the change.
            securitySpinner.setSelection(i, false);
        }
        return view;
    }
}
