/*
 * Handles taps in the code-type picker by updating the owning CustomActionDialog's selectedTypes
 * set, then rebuilds the shared checked array and the description text from that set. Row 0 is the
 * "all" entry: checking or unchecking it sets every other row the same way and rebuilds the set
 * from scratch. Any other row toggles the single type index which - 1.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

class TargetsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final TargetsClickListener parent;

    TargetsChoiceListener(TargetsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        StringBuilder sb = new StringBuilder();

        if (which == 0) {
            final AlertDialog alertDialog = (AlertDialog) dialogInterface;
            final ListView listView = alertDialog.getListView();

            if (null != listView) {
                parent.dialog.selectedTypes.clear();

                for (int j = 1; j < listView.getCount(); j++) {
                    listView.setItemChecked(j, isChecked);
                    parent.checked[j] = isChecked;

                    if (j > 0 && isChecked) {
                        parent.dialog.selectedTypes.add("" + (j - 1));
                    }
                }
            }
        } else {
            int idx = which - 1;

            if (parent.dialog.selectedTypes.contains("" + idx)) {
                parent.dialog.selectedTypes.remove("" + idx);
            } else {
                parent.dialog.selectedTypes.add("" + idx);
            }
        }

        // Recomputing every row from the set keeps the checked array and the description in step
        // with the set, whichever branch ran.
        for (int j = 1; j < parent.names.length; j++) {
            parent.checked[j] = parent.dialog.selectedTypes.contains("" + (j - 1));
            if (parent.checked[j]) {
                sb.append(parent.names[j]);
                sb.append(" ");
            }
        }
        parent.descView.setText(sb.toString());
        parent.descView.setVisibility(parent.dialog.selectedTypes.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
