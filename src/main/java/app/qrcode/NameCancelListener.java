/*
 * Negative button of the rename dialog: closes it and leaves the history entry and title
 * unchanged.
 */
package app.qrcode;

import android.content.DialogInterface;

class NameCancelListener implements DialogInterface.OnClickListener {
    final NameEditClickListener parent;

    NameCancelListener(NameEditClickListener parent) {
    this.parent = parent;
}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
