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
    TextView contentView;
    TextView extraView;
    TextView errorView;


    @Override
    public Map<String, String> getParams() {
        // An empty number shows the error hint and yields null, so the caller gets no map at all.
        if ("".equals(contentView.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        }
        errorView.setVisibility(View.GONE);
        definedParams.put(ParsedResultFactory.PHONE_NUMBER, contentView.getText().toString());
        if (!extraView.getText().toString().equals("")) {
            definedParams.put(ParsedResultFactory.BODY, extraView.getText().toString());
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
        extraView = view.findViewById(R.id.content_text);
        contentView = view.findViewById(R.id.phone_number);
        errorView = view.findViewById(R.id.error_hint);
        Bundle b = getArguments();
        if (b != null) {
            contentView.setText(b.getString(ParsedResultFactory.PHONE_NUMBER));
            // A missing prefix becomes an empty string so that the concatenation below never
            // produces the text null.
            String prefix = b.getString(ParsedResultFactory.PREFIX) == null ? "" : b.getString(ParsedResultFactory.PREFIX);
            String body = b.getString(ParsedResultFactory.BODY) == null ? "" : b.getString(ParsedResultFactory.BODY_TEXT);
            extraView.setText(prefix + body);

        }
        return view;
    }
}
