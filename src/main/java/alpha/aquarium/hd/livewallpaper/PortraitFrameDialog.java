/*
 * Shows the frame list preference's entries as a single-choice list, with each row's icon drawn
 * beside its text and the current value preselected. A tap records its index, presses the positive
 * button in code and dismisses, and onDialogClosed stores the entry value at that index if the
 * change listener accepts it.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Lists the photo frames, each with its icon.
 */
public class PortraitFrameDialog extends PreferenceDialogFragmentCompat {
    /**
     * Stays -1 until a row is tapped, so closing without a tap changes nothing.
     */
    private int clickedIndex = -1;

    public static PortraitFrameDialog newInstance(String key) {
        PortraitFrameDialog fragment = new PortraitFrameDialog();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        PortraitFrameListPreference pref = (PortraitFrameListPreference) getPreference();
        // Every icon gets this fixed height; its width is scaled from it.
        int iconHeight = getResources().getDimensionPixelSize(R.dimen.frame_icon_height);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(requireContext(),
                android.R.layout.select_dialog_singlechoice, pref.getEntries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The icons are taken by list position, so the entries and the icon array must
                // have the same length and order.
                Drawable icon = getContext().getDrawable(pref.getIconResIds()[position]);
                // The width keeps the drawable's aspect ratio. Multiplying before dividing keeps
                // integer precision: with iconHeight 60 and a 300×600 drawable, 60*300/600 = 30.
                icon.setBounds(0, 0, iconHeight * icon.getIntrinsicWidth() / icon.getIntrinsicHeight(), iconHeight);
                // setCompoundDrawables uses the bounds set above rather than the intrinsic size.
                row.setCompoundDrawables(icon, null, null, null);
                return row;
            }
        };
        // findIndexOfValue gives -1 when no entry matches, and then no row is checked.
        builder.setSingleChoiceItems(adapter, pref.findIndexOfValue(pref.getValue()), (dialog, which) -> {
            clickedIndex = which;
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        });
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        PortraitFrameListPreference pref = (PortraitFrameListPreference) getPreference();
        if (positiveResult && clickedIndex >= 0) {
            // The index maps to the entry value in the same position.
            String value = pref.getEntryValues()[clickedIndex].toString();
            if (pref.callChangeListener(value)) {
                pref.setValue(value);
            }
        }
    }
}
