/*
 * Hosts the settings screen as a RecyclerView driven by PreferencesAdapter, and rebinds the
 * affected adapter rows after the custom engine and custom action dialogs close. An optional
 * ResultHost activity, held from attach to detach, supplies a view offset and is told when the
 * view is created, resumed and destroyed. Theme picks from the adapter are saved to preferences
 * and applied to the running activity at once.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scan.BulkScanController;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.mobile.qrcodereader.R;

import util.ArrayUtils;
import common.PreferenceUtil;
import util.ResultHost;

public final class PrefsFragment extends Fragment implements CustomEngineDialog.EngineDialogListener, CustomActionDialog.CustomActionListener {

    public static final String TAG = PrefsFragment.class.getSimpleName();
    private ResultHost host;
    SharedPreferences prefs;

    PreferencesAdapter adapter;

    public interface IndexListener {
        void onIndexSelected(int index);
    }

    public interface ThemeChangeListener {
        void onThemeChanged(ThemePickerAdapter themePickerAdapter, int currentTheme, int res);
    }

    @Override
    public void onEngineDialogDismissed() {
       // The row position is computed from the item count, so it tracks only a row that stays
       // second to last in the adapter.
       adapter.notifyItemChanged(adapter.getItemCount() - 2);
    }

    @Override
    public void onCustomActionDismissed() {
        // Rebinds row 3, the fourth row, by a fixed index, so reordering the adapter's rows means
        // updating this number.
        adapter.notifyItemChanged(3);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultHost) {
            host = (ResultHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prefs, container, false);

        ArrayUtils.applyViewOffset(view,  host != null ? host.getViewOffset() : 0);

        final RecyclerView recyclerView = view.findViewById(R.id.list);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        prefs = PreferenceUtil.getPreferences(getActivity());

        // Index selections are routed to a no-op, so only theme changes take effect here.
        recyclerView.setAdapter(adapter = new PreferencesAdapter(getActivity(), PrefsFragment.this, BulkScanController.themeStyles,
                prefs, false, (index) -> ignoreIndex(index), (themePickerAdapter, currentTheme, res) ->
                        applyTheme(themePickerAdapter, currentTheme, res)));

        if (host != null) {
            host.onFragmentViewCreated(view, null, TAG);
        }
        return view;
    }

    /**
     * Saves the theme index before refreshing the picker and then sets the theme resource on the
     * activity. The cast requires the activity to be a BarcodeCaptureActivity, and nothing is
     * applied once the fragment is detached.
     */
    private void applyTheme(ThemePickerAdapter themePickerAdapter, int currentTheme, int res) {
        prefs.edit()
                      .putInt("g_current_light_theme", currentTheme)
                      .apply();
        themePickerAdapter.notifyDataSetChanged();
        if (getActivity() != null) {
            getActivity().setTheme(res);

            ((BarcodeCaptureActivity) getActivity()).refreshTheme();
        }
    }

    private static void ignoreIndex(int index) {

    }

    @Override
    public void onDestroyView() {
        if (host != null) {
            host.onFragmentViewDestroyed(null, TAG);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.onFragmentResumed(this, true, TAG);
        }
    }
}
