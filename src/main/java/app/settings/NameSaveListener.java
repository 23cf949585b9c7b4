/*
 * Handles OK in the rename dialog. Input that is not blank once trimmed is written to history
 * under the fragment's history id, kept on the fragment and shown in the label, and then the
 * fragment's display text is recomputed. Blank input changes nothing.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import app.history.HistoryManager;

class NameSaveListener implements DialogInterface.OnClickListener
{
    final NameEditClickListener listener;
    final EditText input;

    NameSaveListener(NameEditClickListener listener, EditText text)
    {
        this.listener = listener;
        this.input = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        String newName = input.getText().toString();

        if (newName != null && !newName.trim().equals(""))
        {
            HistoryManager.renameItem(listener.fragment.getActivity(), listener.fragment.historyId, newName.trim());
            // The fragment keeps the untrimmed text, while history got the trimmed one, for
            // example " Home " versus "Home".
            listener.fragment.savedText = newName;

            if (!"".equals(newName))
            {
                listener.nameView.setText(listener.fragment.savedText);
            }

            listener.fragment.displayText = listener.fragment.getDisplayText(listener.result);
        }
    }
}
