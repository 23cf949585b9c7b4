/*
 * Saves a rename from the dialog. A blank or whitespace-only entry is ignored. Otherwise the
 * trimmed name goes to the history database under the fragment's dbId, and the fragment's
 * displayName and title view are updated.
 */
package app.qrcode;

import android.content.DialogInterface;
import android.widget.EditText;

import app.history.HistoryManager;

class NameConfirmListener implements DialogInterface.OnClickListener {
    final NameEditClickListener parent;
    final EditText input;

    NameConfirmListener(NameEditClickListener parent, EditText input) {
    this.parent = parent;
    this.input = input;
}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = input.getText().toString();
        if (newName != null && !newName.trim().equals("")) {
        HistoryManager.renameItem(parent.fragment.getActivity(), parent.fragment.dbId, newName.trim());
        parent.fragment.displayName = newName;
        if (!"".equals(newName)) {
        parent.titleView.setText(parent.fragment.displayName);
        }
        }
    }
}
