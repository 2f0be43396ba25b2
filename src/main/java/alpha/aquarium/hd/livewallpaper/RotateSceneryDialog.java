/*
 * Dialog fragment for a preference that picks the sceneries to rotate through and how often to
 * rotate. onBindDialogView reads the saved frequency and selected ids from RemotePreferences,
 * builds one SceneryItem per entry, marks whether each scenery has photos in BackgroundDatabase,
 * and binds the items to the list. onCreateDialog installs a show listener so the OK button goes
 * through SelectionCheckListener, which requires at least two selected items. onDialogClosed saves
 * the ids and frequency on a positive result, switches the background preference to "100" and
 * closes an open BackgroundDialog. On cancel it resets the background preference, but only while
 * that dialog is still showing.
 */
package alpha.aquarium.hd.livewallpaper;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.background.BackgroundDatabase;
import app.background.BackgroundEntry;
import app.prefs.SettingsFragment;

import com.crossbowffs.remotepreferences.RemotePreferences;

import scenery.SceneryAdapter;

import java.util.HashSet;
import java.util.Set;

public class RotateSceneryDialog extends BackgroundDialog {

    /**
     * Casts whatever preference the base fragment resolves, so this dialog must be bound to a
     * RotatateSeceneryListPreference or a ClassCastException follows.
     */
    @Override
    public RotatateSeceneryListPreference getPreference() {
        return (RotatateSeceneryListPreference) super.getPreference();
    }

    public static RotateSceneryDialog newInstance(String key) {
        RotateSceneryDialog fragment = new RotateSceneryDialog();
        // Bundle sized for its single entry, the preference key stored under "key".
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shown by SelectionCheckListener when fewer than two sceneries are selected; the null OK
     * listener just closes this message and leaves the rotation dialog open.
     */
    void showErrorDialog() {
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getContext());
        errorBuilder.setMessage(R.string.rotate_scenery_error_msg)
                .setPositiveButton(android.R.string.ok, null);
        errorBuilder.show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        RotatateSeceneryListPreference pref = getPreference();
        // The listener is attached before the dialog is shown, so it can replace the positive
        // button's handler once that button exists.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, pref));

        return dialog;
    }


    /**
     * Overridden without calling super, so nothing is added to the builder here.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        RotatateSeceneryListPreference pref = getPreference();
        //cargar las preferencias actuales
        SharedPreferences prefs = new RemotePreferences(pref.getContext(), MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
        Spinner spinner = view.findViewById(R.id.frequency);
        // The saved frequency id is looked up in frequencyValues, falling back to
        // SettingsFragment.defaultFrequency, and its type is used as the spinner position. A
        // frequency's type must therefore equal its spinner row, just as onItemSelected maps row i
        // to frequencyValues[i].
        pref.selectedFrequency = BackgroundEntry.findById(
                prefs.getInt("rotate_scenery_frequency", SettingsFragment.defaultFrequency)
                , pref.frequencyValues);
        spinner.setSelection(pref.selectedFrequency.type);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pref.selectedFrequency = pref.frequencyValues[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //leer las preferencias actuales.
        Set<String> currentValue = prefs.getStringSet(pref.getKey(), null);
        // The database is opened and closed once per entry. When nothing has been saved yet,
        // currentValue is null and every item starts unselected.
        BackgroundDatabase db = new BackgroundDatabase(getContext());
        for (int i = 0; i < pref.getEntries().length; i++) {
            //buscar si el escenario actual tiene fotos en la bd
            db.openReadable();
            boolean hasBackground = db.hasBackground(pref.sceneryIds[i]);
            db.close();
            // sceneryIds, imageIds, mediaTypes and items are indexed in parallel with
            // getEntries(). The status passed is 2 when the scenery has photos and 0 otherwise,
            // and a saved id such as "7" marks scenery 7 as selected.
            pref.items[i] = new SceneryAdapter.SceneryItem(pref.getEntries()[i].toString(), pref.sceneryIds[i], pref.imageIds[i], currentValue != null ? currentValue.contains(String.valueOf(pref.sceneryIds[i])) : false
                    , hasBackground ? 2 : 0, pref.mediaTypes[i]);
        }


        // The adapter and the items array are kept on the preference, where SelectionCheckListener
        // and onDialogClosed read the same selected flags back.
        pref.adapter = new SceneryAdapter(getContext(), R.layout.bg_preference, pref.items, true);
        ListView scenery = view.findViewById(R.id.listView1);
        scenery.setAdapter(pref.adapter);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        RotatateSeceneryListPreference listPreference = getPreference();
        SharedPreferences prefs = new RemotePreferences(listPreference.getContext(), MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
        // Selected ids are saved as strings, matching how they are read back in onBindDialogView.
        if (positiveResult) {
            // Only ids whose item is flagged selected are kept; a HashSet drops duplicate ids.
            Set<String> selected = new HashSet<>();
            for (int i = 0; i < listPreference.getEntries().length; i++) {
                SceneryAdapter.SceneryItem item = listPreference.items[i];
                if (item.selected) {
                    selected.add(String.valueOf(item.id));
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(listPreference.getKey(), selected);
            editor.putInt("rotate_scenery_frequency", listPreference.selectedFrequency.id);
            // commit writes the values synchronously, so they are stored before the background
            // preference change below is fired.
            editor.commit();

            BackgroundListPreference bgFragmentPref = SettingsFragment.backgroundPref;
            //al guardar la configuracion con exito, hay que ajustar el valor de fondo de pantalla.
            bgFragmentPref.setValue(String.valueOf(100));
            bgFragmentPref.getOnPreferenceChangeListener().onPreferenceChange(bgFragmentPref, String.valueOf(100));

            // The background picker dialog is closed only if it is found and currently showing.
            DialogFragment f = (BackgroundDialog) findDialogFragment(BackgroundDialog.class);
            if (f != null && f.getDialog() != null && f.getDialog().isShowing())
                f.getDialog().dismiss();
        } else {
            // On cancel, the background preference is reverted and its summary refreshed, but only
            // while the background picker dialog is still showing.
            BackgroundListPreference bgFragmentPref = SettingsFragment.backgroundPref;
            DialogFragment f = (BackgroundDialog) findDialogFragment(BackgroundDialog.class);
            if (f != null && f.getDialog() != null && f.getDialog().isShowing()) {
                bgFragmentPref.resetValue();
                bgFragmentPref.refreshSummary();
            }
        }
    }
}
