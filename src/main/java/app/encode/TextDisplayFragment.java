/*
 * Shows the text to be encoded and reports it as plain-text data. onCreateView binds the text and
 * error views and copies the ENCODE_DATA argument into them. getParams then returns that text
 * under the same key, or returns null with the error hint visible when it is empty.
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

public class TextDisplayFragment extends EncodeFragment {
    TextView textView;
    TextView errorView;

    @Override
    public Map<String, String> getParams() {
        if ("".equals(textView.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        }
        errorView.setVisibility(View.GONE);
        // The key matches the argument read in onCreateView, so the shown text goes back to the
        // caller unchanged.
        definedParams.put("ENCODE_DATA", textView.getText().toString());
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "TEXT_TYPE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.encode_text_display, null, false);
        textView = view.findViewById(R.id.content_text);
        errorView = view.findViewById(R.id.error_hint);
        Bundle b = getArguments();
        if (b != null) {
            textView.setText(b.getString("ENCODE_DATA"));
        }
        return view;
    }
}
