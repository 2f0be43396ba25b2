/*
 * Runs when the scenery rotation dialog appears and swaps its positive button's click handler for
 * a SelectionCheckListener, which reads the owner, dialog and preference kept here.
 */
package alpha.aquarium.hd.livewallpaper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

class DialogShowListener implements DialogInterface.OnShowListener {

    final RotatateSeceneryListPreference preference;
    final Dialog dialog;
    final RotateSceneryDialog owner;

    DialogShowListener(RotateSceneryDialog rotateSceneryDialog, Dialog dialog, RotatateSeceneryListPreference pref) {
        owner = rotateSceneryDialog;
        this.dialog = dialog;
        preference = pref;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton is called in onShow because an AlertDialog creates its buttons only once it is
        // shown; the cast expects an androidx AlertDialog.
        Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        //interceptar el click aqui
        positive.setOnClickListener(new SelectionCheckListener(this));
    }

}
