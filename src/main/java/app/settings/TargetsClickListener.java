/*
 * Opens the multi-choice picker of code types for CustomActionDialog and pre-checks the "all" row
 * only when every type is selected. Taps are passed to TargetsChoiceListener. The OK button only
 * closes the picker, because each tap has already updated the selection.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.qrcodereader.R;

class TargetsClickListener implements View.OnClickListener {
    final CustomActionDialog dialog;
    final boolean[] checked;
    final String[] names;
    final TextView descView;

    TargetsClickListener(CustomActionDialog dialog, boolean[] checked, String[] names, TextView descView) {
        this.dialog = dialog;
        this.checked = checked;
        this.names = names;
        this.descView = descView;
    }

    @Override
    public void onClick(View view) {

        checked[0] = dialog.selectedTypes.size() == names.length - 1;

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                dialog.getActivity());
        builder.setMultiChoiceItems(names, checked, new TargetsChoiceListener(this));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, null);

        builder.show();
    }
}
