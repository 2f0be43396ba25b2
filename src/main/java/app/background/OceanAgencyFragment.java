/*
 * Shows a background-pick dialog with a custom toolbar title whose menu opens a web page. On close
 * it applies or reverts the shared background preference held by SettingsFragment. A positive
 * result stores background 200 and invokes the preference's change listener by hand, then
 * dismisses the parent background dialog if it is showing.
 */
package app.background;

import alpha.aquarium.hd.livewallpaper.BackgroundDialog;
import alpha.aquarium.hd.livewallpaper.BackgroundListPreference;
import alpha.aquarium.hd.livewallpaper.R;

import app.prefs.SettingsFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

public class OceanAgencyFragment extends BackgroundDialog {

    /**
     * The id goes into the fragment's arguments under "key", so it survives the fragment being
     * re-created by the system.
     */
    public static OceanAgencyFragment newInstance(String fragmentId) {
        OceanAgencyFragment fragment = new OceanAgencyFragment();
        Bundle arguments = new Bundle(1);
        arguments.putString("key", fragmentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // On pick, selects background 200, tells the preference listener and closes an open parent
        // dialog.
        if (positiveResult) {
            BackgroundListPreference bgPref = SettingsFragment.backgroundPref;
            bgPref.setValue(String.valueOf(200));
            // The listener must already be set on the preference, otherwise this call throws
            // NullPointerException.
            bgPref.getOnPreferenceChangeListener().onPreferenceChange(bgPref, String.valueOf(200));
            // The lookup may find no parent, or a parent whose dialog is gone, hence the three
            // checks before dismissing.
            BackgroundDialog parent = (BackgroundDialog) findDialogFragment(BackgroundDialog.class);
            if ((parent != null) && (parent.getDialog() != null) && (parent.getDialog().isShowing())) {
                parent.getDialog().dismiss();
            }
        } else {
            BackgroundListPreference bgPref = SettingsFragment.backgroundPref;
            BackgroundDialog parent = (BackgroundDialog) findDialogFragment(BackgroundDialog.class);
            // On cancel, the preference is refreshed only if the parent dialog is still showing.
            if ((parent != null) && (parent.getDialog() != null) && (parent.getDialog().isShowing())) {
                bgPref.resetValue();
                bgPref.refreshSummary();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Inflated with a null root and not attached, so the returned view can be handed to the
        // builder as its custom title.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.the_ocean_agency_list_title, null, false);
        Toolbar toolbar = view.findViewById(R.id.my_toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Builds an ACTION_VIEW intent for the URL string resource; if no app handles it,
                // startActivity throws ActivityNotFoundException. Returning true marks the click
                // as handled.
                getContext().startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(getContext().getString(R.string.the_ocean_agency_url))));
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.the_ocean_agency_menu);
        toolbar.setTitle(R.string.the_ocean_agency_scenery);
        builder.setCustomTitle(view);
    }
}
