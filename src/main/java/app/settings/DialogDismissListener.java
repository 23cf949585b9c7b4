package app.settings;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
    final NameEditClickListener listener;

    DialogDismissListener(NameEditClickListener this_)
    {
        listener = this_;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
