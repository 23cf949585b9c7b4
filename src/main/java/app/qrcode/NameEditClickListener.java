/*
 * Opens a rename dialog for the fragment's history entry when the edit icon is tapped. The field
 * is prefilled with the current displayName and hinted with the type title. Save passes the
 * EditText to NameConfirmListener, which stores the name and updates titleView; dismiss only
 * closes the dialog.
 */
package app.qrcode;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.qrcodereader.R;

class NameEditClickListener implements View.OnClickListener {
    final TextView titleView;
    final QrResultFragment fragment;

    NameEditClickListener(QrResultFragment fragment, TextView titleView) {
        this.fragment = fragment;
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        // show a dialog for renaming the saved entry
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(fragment.getActivity());
        View mView = fragment.getLayoutInflater().inflate(R.layout.dialog_name_edit, null);
        mBuilder.setView(mView);
        final EditText editText = mView.findViewById(R.id.editText);
        // A null displayName shows as an empty field, so the hint becomes visible.
        editText.setText(fragment.displayName != null ? fragment.displayName : "");
        editText.setHint(fragment.getHintText());

        mBuilder.setPositiveButton(R.string.save, new NameConfirmListener(this, editText));
        mBuilder.setNegativeButton(R.string.dismiss, new NameCancelListener(this));
        mBuilder.show();
    }
}
