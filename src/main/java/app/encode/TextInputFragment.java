/*
 * Editable form for plain text. onCreateView binds an EditText and an error hint and seeds the
 * EditText from the ENCODE_DATA argument. getParams needs those views bound first; it returns the
 * typed text under ENCODE_DATA, and getType reports it as TEXT_TYPE.
 */
package app.encode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import com.mobile.qrcodereader.R;

public class TextInputFragment extends EncodeFragment {
    EditText inputView;

    TextView errorView;

    @Override
    public Map<String, String> getParams() {
        // Empty input shows the hint and returns null. Valid input hides the hint again so that an
        // earlier error does not stay on screen.
        if ("".equals(inputView.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        }
        errorView.setVisibility(View.GONE);
        definedParams.put("ENCODE_DATA", inputView.getText().toString());
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "TEXT_TYPE";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.encode_text_input, null, false);
        inputView = view.findViewById(R.id.content_text);
        errorView = view.findViewById(R.id.error_hint);
        Bundle b = getArguments();
        if (b != null) {
            inputView.setText(b.getString("ENCODE_DATA"));
        }
        return view;
    }
}
