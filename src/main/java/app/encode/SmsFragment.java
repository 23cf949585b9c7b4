/*
 * Builds the SMS encoding form. onCreateView inflates the layout, binds the phone-number, message
 * and error views, and pre-fills them from the fragment arguments when present. getParams reads
 * those views, so it must run only after onCreateView. It returns null while the number is empty;
 * otherwise it fills the shared params map with the number and, if one was typed, the body.
 */
package app.encode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import com.mobile.qrcodereader.R;
import result.ParsedResultFactory;

public class SmsFragment extends EncodeFragment {
    TextView phoneView;
    TextView messageView;
    TextView errorView;


    @Override
    public Map<String, String> getParams() {
        // An empty number shows the error hint and yields null, so the caller gets no map at all.
        if ("".equals(phoneView.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        }
        errorView.setVisibility(View.GONE);
        definedParams.put(ParsedResultFactory.PHONE_NUMBER, phoneView.getText().toString());
        if (!messageView.getText().toString().equals("")) {
            definedParams.put(ParsedResultFactory.BODY, messageView.getText().toString());
        }
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "SMS_TYPE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.encode_sms, null, false);
        messageView = view.findViewById(R.id.content_text);
        phoneView = view.findViewById(R.id.phone_number);
        errorView = view.findViewById(R.id.error_hint);
        Bundle b = getArguments();
        if (b != null) {
            phoneView.setText(b.getString(ParsedResultFactory.PHONE_NUMBER));
            // A missing subject becomes an empty string so that the concatenation below never
            // produces the text null.
            String subject = b.getString(ParsedResultFactory.SUBJECT) == null ? "" : b.getString(ParsedResultFactory.SUBJECT);
            String body = b.getString(ParsedResultFactory.BODY) == null ? "" : b.getString(ParsedResultFactory.BODY);
            messageView.setText(subject + body);

        }
        return view;
    }
}
