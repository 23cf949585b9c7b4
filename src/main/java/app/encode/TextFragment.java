/*
 * Collects free text, optionally for one barcode format, and packs it for encoding. onCreateView
 * wires the views and reads the BARCODE_FORMAT and TEXT arguments. For numeric formats it switches
 * the field to a number keyboard, with an optional length cap and a live character counter.
 * buildBundle refuses empty input, copies getParams into a Bundle and adds the encode type and the
 * format name, if it has one.
 */
package app.encode;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Map;

import com.mobile.qrcodereader.R;

import com.google.zxing.BarcodeFormat;

import static result.ParsedResultFactory.BARCODE_FORMAT;
import static result.ParsedResultFactory.TEXT;

public class TextFragment extends EncodeFragment {
    public static final String TAG = TextFragment.class.getName();

    @Override
    public Bundle buildBundle() {
        // Empty input shows the hint and returns null, so the caller gets no bundle; any text
        // hides the hint again.
        if ("".equals(inputField.getText().toString())) {
            emptyHint.setVisibility(View.VISIBLE);
            return null;
        } else {
            emptyHint.setVisibility(View.GONE);
        }
        Bundle bundle = new Bundle();
        // getParams writes the current text under TEXT into the shared definedParams map, so every
        // entry that map holds, including ones put there earlier, is copied as a string.
        Map<String, String> params = getParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        bundle.putString("ENCODE_TYPE", getEncodeType());
        // format is set only from the BARCODE_FORMAT argument in onCreateView; without one the
        // encoder keeps its default format.
        if (format != null) bundle.putString(BARCODE_FORMAT, format.toString());
        return bundle;
    }


    EditText inputField;

    /**
     * -1 means no cap; the counter is shown and updated only once this is 0 or more.
     */
    int maxLength = -1;

    TextView emptyHint;

    TextView countView;

    BarcodeFormat format;


    /**
     * Holds the last length passed to applyInputConstraints, including -1 for no cap.
     */
    int lastLength;

    @Override
    public Map<String, String> getParams() {
        definedParams.put(TEXT, inputField.getText().toString());
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "TEXT_TYPE";
    }


    // Numeric formats get a number keyboard and, where fixed, a maximum length
    void applyFormatConstraints(BarcodeFormat format) {
        // EAN_13 and UPC_A are capped at 12 digits, EAN_8 at 7 and UPC_E at 8. ITF and CODABAR get
        // digits with no cap, and every other format keeps the field's default input type and
        // filters.
        int length;
        switch (format) {
            case EAN_13:
            case UPC_A:
                applyInputConstraints(InputType.TYPE_CLASS_NUMBER,12);
                return;
            case EAN_8:
                length = 7;
                break;
            case UPC_E:
                length = 8;
                break;
            case ITF:
            case CODABAR:
                applyInputConstraints(InputType.TYPE_CLASS_NUMBER,-1);
                return;
            default:
                return;
        }
        applyInputConstraints(InputType.TYPE_CLASS_NUMBER,length);
    }

    void applyInputConstraints(int inputType,int length) {
        inputField.setInputType(inputType);
        // A positive length sets maxLength and installs a LengthFilter. A non-positive one clears
        // the filters but leaves maxLength at its previous value, so the counter stays hidden
        // while that is still -1.
        if(length > 0) {
            maxLength = length;
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        } else {
            inputField.setFilters(new InputFilter[]{});
        }
        lastLength = length;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_text, null, false);
        inputField = view.findViewById(R.id.content);

        emptyHint = view.findViewById(R.id.empty_error);
        countView = view.findViewById(R.id.char_count);

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
if(maxLength >= 0) {
    // Shows the current length against the cap; for example, 5 digits typed under EAN_8 are
    // rendered through char_count_format with 5 and 7.
    countView.setText(getResources().getString(R.string.char_count_format, inputField.getText().length(), maxLength));
}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            if(bundle.containsKey(BARCODE_FORMAT)) {
                format = BarcodeFormat.valueOf(bundle.getString(BARCODE_FORMAT));
            }
            if (bundle.containsKey(TEXT)) {
                inputField.setText(bundle.getString(TEXT));
            }
        }
        // The argument text is set before the constraints, so the listener ran while maxLength was
        // still -1 and the counter is filled in just below instead.
        if(format != null) applyFormatConstraints(format);
if(maxLength >= 0) {
    countView.setText(getResources().getString(R.string.char_count_format, inputField.getText().length(), maxLength));
    countView.setVisibility(View.VISIBLE);
}
        return view;
    }
}
