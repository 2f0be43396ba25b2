/*
 * Routes preference-dialog requests so that four custom list preference types open their own
 * dialog fragments instead of the library default. Each dialog is built from the preference key,
 * given this fragment as its target and shown on the parent fragment manager under one fixed tag.
 * Any other preference falls through to the superclass handling.
 */
package app.prefs;

import alpha.aquarium.hd.livewallpaper.BackgroundDialog;
import alpha.aquarium.hd.livewallpaper.BackgroundListPreference;
import alpha.aquarium.hd.livewallpaper.PortraitFrameDialog;
import alpha.aquarium.hd.livewallpaper.PortraitFrameListPreference;
import alpha.aquarium.hd.livewallpaper.RotateSceneryDialog;
import alpha.aquarium.hd.livewallpaper.RotatateSeceneryListPreference;
import alpha.aquarium.hd.livewallpaper.TheOceanAgencyListPreference;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.background.OceanAgencyFragment;

public abstract class PrefsBaseFragment extends PreferenceFragmentCompat {
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        PreferenceDialogFragmentCompat fragment;
        String tag = "alpha.aquarium.hd.livewallpaper.fragments.CustomXPreferenceFragment";
        // The instanceof checks run in this order, so the first type that matches decides which
        // dialog opens.
        if (preference instanceof TheOceanAgencyListPreference) {
            fragment = OceanAgencyFragment.newInstance(preference.getKey());
        } else if (preference instanceof RotatateSeceneryListPreference) {
            fragment = RotateSceneryDialog.newInstance(preference.getKey());
        } else if (preference instanceof BackgroundListPreference) {
            fragment = BackgroundDialog.newInstance(preference.getKey());
        } else if (preference instanceof PortraitFrameListPreference) {
            fragment = PortraitFrameDialog.newInstance(preference.getKey());
        } else {
            fragment = null;
        }
        if (fragment != null) {
            // PreferenceDialogFragmentCompat looks up its preference through the target fragment,
            // so the dialog needs this link before it is shown.
            fragment.setTargetFragment(this, 0);
            fragment.show(getParentFragmentManager(), tag);
            // Returning here keeps the superclass from also opening its default dialog for the
            // same preference.
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }
}
