/*
 * Opens a rename dialog when the name view is clicked. It inflates an edit field, prefills it with
 * the fragment's saved name and uses the result's title as the hint. OK is wired to
 * NameSaveListener and Cancel to DialogDismissListener. The fragment, result and label held here
 * are what the save handler reads back to persist the name and refresh the screen.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.qrcodereader.R;

import parsed.ParsedResult;

class NameEditClickListener implements View.OnClickListener
{
    final MainResultFragment fragment;
    final ParsedResult result;
    final TextView nameView;

    NameEditClickListener(MainResultFragment fragment, ParsedResult result, TextView nameView)
    {
        this.fragment = fragment;
        this.result = result;
        this.nameView = nameView;
    }

    @Override
    public void onClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        View layout = fragment.getLayoutInflater().inflate(R.layout.edit_name_field, null);
        builder.setView(layout);
        EditText nameEdit = layout.findViewById(R.id.name);

        // A null saved name falls back to an empty field.
        nameEdit.setText(fragment.savedText == null ? "" : fragment.savedText);
        nameEdit.setHint(fragment.getResources().getString(result.getTitleRes()));
        builder.setPositiveButton(R.string.ok, new NameSaveListener(NameEditClickListener.this, nameEdit));
        builder.setNegativeButton(R.string.button_cancel, new DialogDismissListener(NameEditClickListener.this));
        builder.show();
    }
}
