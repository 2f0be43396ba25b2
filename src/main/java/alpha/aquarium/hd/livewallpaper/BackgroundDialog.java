/*
 * Shows a BackgroundListPreference's items as a single-choice list with no preselected row and no
 * OK button, so each tap decides what happens. onItemClick branches on the item's id and its
 * download state: the 100 and 200 rows mark themselves and open their sub-dialog, and 301 hands
 * off to the activity's image source dialog. A row in state 0 starts a download, and a row in
 * state 2 is chosen. Choosing records clickedIndex, presses the positive button in code and
 * dismisses. onDialogClosed then turns that index into the stored id.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.background.BackgroundDatabase;
import app.background.DownloadNotifier;
import app.prefs.SettingsFragment;
import app.scenery.ProgressHandler;

import scenery.SceneryAdapter;

/**
 * The scenery chooser of a BackgroundListPreference. A scenery that is not stored is downloaded
 * first; rotate, The Ocean Agency and the own photo open their own dialogs.
 */
public class BackgroundDialog extends PreferenceDialogFragmentCompat {
    /**
     * Stays -1 unless a stored scenery was tapped, so closing any other way writes nothing.
     */
    private int clickedIndex = -1;

    /**
     * "key" is the argument PreferenceDialogFragmentCompat reads to find its preference.
     */
    public static BackgroundDialog newInstance(String key) {
        BackgroundDialog fragment = new BackgroundDialog();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    private BackgroundListPreference getListPreference() {
        return (BackgroundListPreference) getPreference();
    }

    /**
     * Another dialog of exactly that class shown beside this one, or null.
     */
    public Fragment findDialogFragment(Class type) {
        // The class must match exactly, so subclasses are not found; the dialog itself is skipped.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment != this && fragment.getClass() == type) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        BackgroundListPreference pref = getListPreference();
        // Item states are refreshed before the adapter is shown, so download progress and stored
        // images are current.
        pref.refreshItemStates();
        pref.resetValue();
        // A checked index of -1 leaves no row checked by the list itself.
        builder.setSingleChoiceItems(pref.adapter, -1, this::onItemClick);
        // With no OK button, a tap on a row is the only way to choose.
        builder.setPositiveButton(null, null);
    }

    private void onItemClick(DialogInterface dialog, int which) {
        BackgroundListPreference pref = getListPreference();
        SceneryAdapter.SceneryItem item = pref.items[which];
        // Only the tapped row is marked as selected before the sub-dialog for rotation (100) or
        // The Ocean Agency (200) opens.
        if (item.id == 100 || item.id == 200) {
            // The sub-dialog sets the scenery when it is saved; until then the chooser stays open
            // with this row marked.
            for (SceneryAdapter.SceneryItem other : pref.items) {
                other.selected = other == item;
            }
            // The target fragment opens the sub-dialog for the matching preference key, alongside
            // this one.
            pref.refresh();
            ((PreferenceFragmentCompat) getTargetFragment()).onDisplayPreferenceDialog(
                    item.id == 100 ? SettingsFragment.rotateSceneryPref : SettingsFragment.oceanAgencyPref);
        } else if (item.id == 301) {
            // The activity is taken before the dismiss; the callback below runs later and uses
            // only it and the preference.
            SettingsActivity activity = (SettingsActivity) requireActivity();
            dialog.dismiss();
            // A state of 2 marks an image already stored, and is passed on as whether the photo
            // exists.
            activity.showImageSourceDialog(SettingsActivity.ImageType.BACKGROUND, item.state == 2, () -> {
                pref.refreshItemStates();
                BackgroundDatabase db = new BackgroundDatabase(activity);
                db.openReadable();
                boolean stored = db.hasBackground(301);
                db.close();
                // The own photo becomes the value only if the database now holds it and the change
                // listener accepts it.
                if (stored && pref.callChangeListener("301")) {
                    pref.setValue("301");
                }
            });
        } else if (item.state == 0) {
            // State 1 marks a download in progress. A tap on a state-1 row matches no branch, so a
            // second tap starts no second download.
            item.state = 1;
            pref.refresh();
            ProgressHandler handler = new ProgressHandler(requireContext(), pref.adapter, item);
            // The thread gets the application context, which outlives this dialog.
            new Thread(new DownloadNotifier(requireContext().getApplicationContext(), item.id, item.thumbnailId, handler)).start();
        } else if (item.state == 2) {
            // Pressing the positive button in code makes the dismiss report a positive result to
            // onDialogClosed.
            clickedIndex = which;
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        BackgroundListPreference pref = getListPreference();
        if (positiveResult && clickedIndex >= 0) {
            // The stored value is the id as text; for example, id 7 is stored as "7".
            String value = String.valueOf(pref.items[clickedIndex].id);
            if (pref.callChangeListener(value)) {
                pref.setValue(value);
            }
            pref.resetValue();
            pref.showInterstitial();
        }
    }
}
