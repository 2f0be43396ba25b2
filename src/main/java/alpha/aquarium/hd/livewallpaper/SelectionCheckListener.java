/*
 * Handles the rotation dialog's positive button. It counts items marked selected, shows the error
 * dialog and leaves the dialog open when fewer than two are selected, and otherwise reports a
 * positive click to the owner and dismisses the dialog.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.DialogInterface;
import android.view.View;

import scenery.SceneryAdapter;

import java.util.HashSet;
import java.util.Set;

class SelectionCheckListener implements View.OnClickListener {
    final DialogShowListener dialogListener;

    SelectionCheckListener(DialogShowListener dialogShowListener) {
        dialogListener = dialogShowListener;
    }

    @Override
    public void onClick(View view) {
        Set<String> selected = new HashSet<>();
        for (int i = 0; i < dialogListener.preference.getEntries().length; i++) {
            SceneryAdapter.SceneryItem item = dialogListener.preference.items[i];
            if (item.selected) {
                selected.add(String.valueOf(item.id));
            }
        }
        // For example, one checked scenery gives a size of 1, so the error message is shown and
        // nothing is saved.
        if (selected.size() < 2) {
            dialogListener.owner.showErrorDialog();
        } else {
            // The owner gets BUTTON_POSITIVE before the dismiss, standing in for the button's
            // default handling that this listener replaced.
            dialogListener.owner.onClick(dialogListener.dialog, DialogInterface.BUTTON_POSITIVE);
            dialogListener.dialog.dismiss();
        }
    }

}
