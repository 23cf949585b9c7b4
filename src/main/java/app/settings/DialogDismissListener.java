/*
 * Cancel handler for the rename dialog: a click only dismisses the dialog and leaves the stored
 * name untouched.
 */
package app.settings;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
    final NameEditClickListener listener;

    DialogDismissListener(NameEditClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
