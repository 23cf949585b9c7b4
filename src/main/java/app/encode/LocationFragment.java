/*
 * Form for a geographic point with latitude, longitude and a label. The arguments prefill the
 * fields. buildBundle checks that both coordinates are present before parsing them to doubles,
 * while getParams passes on the raw strings.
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

import static result.ParsedResultFactory.LATITUDE;
import static result.ParsedResultFactory.LONGITUDE;
import static result.ParsedResultFactory.QUERY;

public class LocationFragment extends EncodeFragment {

    TextView latitudeField;
    TextView longitudeField;
    TextView latitudeError;
    TextView longitudeError;
    TextView labelField;

    @Override
    public Bundle buildBundle() {


        // Both errors are cleared first so at most one shows, and latitude is checked before
        // longitude.
        longitudeError.setVisibility(View.GONE);
        latitudeError.setVisibility(View.GONE);
        if ("".equals(latitudeField.getText().toString())) {
            latitudeError.setVisibility(View.VISIBLE);
            return null;
        } else if ("".equals(longitudeField.getText().toString())) {
            longitudeError.setVisibility(View.VISIBLE);
            return null;
        } else {
            Bundle bundle = new Bundle();
            // A value that does not parse as a double is refused like an empty one, with the
            // error of its own field.
            try {
                bundle.putDouble(LATITUDE, Double.parseDouble(latitudeField.getText().toString()));
                bundle.putDouble(LONGITUDE, Double.parseDouble(longitudeField.getText().toString()));
                bundle.putString(QUERY, labelField.getText().toString());
            } catch (NumberFormatException e) {
                (bundle.containsKey(LATITUDE) ? longitudeError : latitudeError).setVisibility(View.VISIBLE);
                return null;
            }
            bundle.putString("ENCODE_TYPE", getEncodeType());
            return bundle;
        }

    }


    @Override
    public Map<String, String> getParams() {
        // Unlike buildBundle, this does no emptiness check and no parsing.
        definedParams.put(LATITUDE, latitudeField.getText().toString());
        definedParams.put(LONGITUDE, longitudeField.getText().toString());
        definedParams.put(QUERY, labelField.getText().toString());
        return definedParams;
    }

    @Override
    public String getEncodeType() {
        return "LOCATION_TYPE";
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_location, null, false);
        latitudeField = linearLayout.findViewById(R.id.latitude);
        longitudeField = linearLayout.findViewById(R.id.longitude);
        labelField = linearLayout.findViewById(R.id.label);
        latitudeError = linearLayout.findViewById(R.id.latitude_error);
        longitudeError = linearLayout.findViewById(R.id.longitude_error);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0.0, so arguments without coordinates still fill both fields
            // with a formatted zero.
            latitudeField.setText(getResources().getString(R.string.coordinate_format, bundle.getDouble(LATITUDE)));
            longitudeField.setText(getResources().getString(R.string.coordinate_format, bundle.getDouble(LONGITUDE)));
            labelField.setText(bundle.getString(QUERY));
        }
        return linearLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
