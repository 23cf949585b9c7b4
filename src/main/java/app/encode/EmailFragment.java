/*
 * Form for an email with address, subject and body, prefilled from the arguments under
 * ENCODE_DATA, SUBJECT and BODY. getParams validates the address and fills the shared parameter
 * map that the encoder reads.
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

import static result.ParsedResultFactory.BODY;
import static result.ParsedResultFactory.SUBJECT;

public class EmailFragment extends EncodeFragment {
    /**
     * Set only by a successful getParams, so getEncodeType returns null until that has run.
     */
    String encodeType;


    TextView addressField;

    TextView subjectField;

    TextView bodyField;

    TextView errorView;

    @Override
    public Map<String, String> getParams() {
        // An empty address shows the error and returns null without touching the map.
        if ("".equals(addressField.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        } else {
            errorView.setVisibility(View.GONE);
        }
        encodeType = "EMAIL_TYPE";
        definedParams.put("ENCODE_DATA", addressField.getText().toString());
        definedParams.put(SUBJECT, subjectField.getText().toString());
        // An empty body adds no BODY key, while the subject is always put, even when empty.
        if (!bodyField.getText().toString().equals("")) {
            definedParams.put(BODY, bodyField.getText().toString());
        }
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return encodeType;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_email, null, false);
        addressField = linearLayout.findViewById(R.id.address);
        subjectField = linearLayout.findViewById(R.id.subject);
        bodyField = linearLayout.findViewById(R.id.content);
        errorView = linearLayout.findViewById(R.id.email_error);
        Bundle bundle = getArguments();
        if (bundle != null) {
            addressField.setText(bundle.getString("ENCODE_DATA"));
            subjectField.setText(bundle.getString(SUBJECT));
            bodyField.setText(bundle.getString(BODY));
        }

        return linearLayout;
    }
}
