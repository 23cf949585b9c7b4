/*
 * A create form: getParams reads the fields (null when the input is refused) and buildBundle
 * packs them with the form's ENCODE_TYPE for the encoder.
 */
package app.encode;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public abstract class EncodeFragment extends Fragment {
    Map<String, String> definedParams = new HashMap<>();

    public abstract Map<String, String> getParams();

    public abstract String getEncodeType();

    public Bundle buildBundle() {
        // getParams runs first: a form may settle its type while reading its fields
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        bundle.putString("ENCODE_TYPE", getEncodeType());
        return bundle;
    }
}
