/*
 * Form for a single phone number, prefilled from the ENCODE_DATA argument and returned under the
 * same key by getParams.
 */
package app.encode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Map;

import com.mobile.qrcodereader.R;

public class PhoneFragment extends EncodeFragment {


    TextView phoneField;

    TextView errorView;


    @Override
    public Map<String, String> getParams() {
        // An empty number shows the error and returns null; otherwise the error is hidden and the
        // number is stored in the shared map.
        if ("".equals(phoneField.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        } else {
            errorView.setVisibility(View.GONE);
        }
        definedParams.put("ENCODE_DATA", phoneField.getText().toString());
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "PHONE_TYPE";
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_phone, null, false);
        phoneField = linearLayout.findViewById(R.id.phones);
        errorView = linearLayout.findViewById(R.id.empty_error);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneField.setText(bundle.getString("ENCODE_DATA"));
        }
        return linearLayout;
    }
}
