/*
 * The create screen: one row per QR type, then, when show_formats is set, one per other format.
 * A row asks the host to open that type's form.
 */
package qr.create;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mobile.qrcodereader.R;

import util.ArrayUtils;
import util.ResultHost;

public class CreateOptionFragment extends Fragment {
    /**
     * Identifies this fragment in the calls it makes to the host.
     */
    public static final String TAG = CreateOptionFragment.class.getName();
    /**
     * Set only when the activity implements ResultHost. Every use checks for null, so the screen
     * still builds without a host, with a zero offset.
     */
    private ResultHost host;

    public interface OptionListener {
        void onOptionChosen(int generateIndex, int historyId, boolean favoritesOnly);
    }

    /**
     * Options travel in the arguments Bundle, so they survive the fragment being recreated.
     */
    public static CreateOptionFragment newInstance(boolean showFormats, int topMenuColor) {
        CreateOptionFragment fragment = new CreateOptionFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_formats", showFormats);
        args.putInt("topmenucolor", topMenuColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultHost) {
            host = (ResultHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_option, container, false);
        ArrayUtils.applyViewOffset(view, host != null ? host.getViewOffset() : 0);
        ViewGroup list = view.findViewById(R.id.option_list);
        // The QR rows come first, then the extra formats. With, say, 10 QR types and 3 formats, 13
        // rows are built, and row 11 shows randomTypes[1].
        int count = QrTypes.icons.length + (requireArguments().getBoolean("show_formats") ? QrTypes.randomTypes.length : 0);
        for (int i = 0; i < count; i++) {
            View row = inflater.inflate(R.layout.item_create_option, list, false);
            // Rows below the QR count use that type's icon and title. Later rows share one generic
            // icon and show the format's name.
            boolean qrType = i < QrTypes.icons.length;
            ((ImageView) row.findViewById(R.id.icon_image)).setImageResource(qrType ? QrTypes.icons[i] : R.drawable.ic_create_white_24dp);
            TextView title = row.findViewById(R.id.title_text);
            if (qrType) {
                title.setText(QrTypes.titles[i]);
            } else {
                title.setText(QrTypes.randomTypes[i - QrTypes.icons.length].toString());
            }
            final int index = i;
            // Sends the row index with -1 and false. The activity must implement OptionListener,
            // or the click throws ClassCastException.
            row.setOnClickListener(v -> ((OptionListener) requireActivity()).onOptionChosen(index, -1, false));
            list.addView(row);
        }
        if (host != null) {
            // The host is told only after every row has been added, so it sees the finished list.
            host.onFragmentViewCreated(view, null, TAG);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.onFragmentResumed(this, true, TAG);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host on detach keeps the fragment from holding on to an activity it no
        // longer belongs to.
        host = null;
    }
}
