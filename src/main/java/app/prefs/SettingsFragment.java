/*
 * Builds the wallpaper settings screen from an XML resource stored in a named preferences file,
 * and keeps dependent controls enabled or disabled to match their parent checkboxes.
 * `onCreatePreferences` looks up each preference by key, scales icons, loads the rotate-frequency
 * table and attaches change listeners. Two of those listeners are run once by hand so initial
 * summaries are filled in. `onResume` reapplies the enable rules from the saved checkbox states.
 * Three list preferences sit in static fields, so each new instance overwrites them.
 */
package app.prefs;

import alpha.aquarium.hd.livewallpaper.BackgroundListPreference;
import alpha.aquarium.hd.livewallpaper.MyApplication;
import alpha.aquarium.hd.livewallpaper.PortraitFrameListPreference;
import alpha.aquarium.hd.livewallpaper.PortraitPreference;
import alpha.aquarium.hd.livewallpaper.R;
import alpha.aquarium.hd.livewallpaper.RotatateSeceneryListPreference;
import alpha.aquarium.hd.livewallpaper.TheOceanAgencyListPreference;
import alpha.aquarium.hd.livewallpaper.service.DisplayUtils;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.background.BackgroundEntry;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsFragment extends PrefsBaseFragment {
    private FirebaseAnalytics analytics;
    /**
     * A second reader over the same file name, opened through `RemotePreferences` with the app's
     * authority; the scenery listener reads the frequency and ocean agency values from it.
     */
    private SharedPreferences sharedPrefs;


    /**
     * The null theme means theme attributes inside the drawable are not resolved.
     */
    private Drawable loadDrawable(int id) {
        return getResources().getDrawable(id, null);
    }

    /**
     * Can be null if the XML lacks its key, because `findPreference` returns null for unknown
     * keys; every use is null-checked.
     */
    private CheckBoxPreference vibrateTouchCheckbox;

    /**
     * Also nullable, for the same reason, and likewise checked before each use.
     */
    private CheckBoxPreference vibrateShakeCheckbox;

    public static BackgroundListPreference backgroundPref;
    public static RotatateSeceneryListPreference rotateSceneryPref;
    public static TheOceanAgencyListPreference oceanAgencyPref;
    public PortraitFrameListPreference portraitFramePref;

    public CheckBoxPreference lightCheckbox;
    public CheckBoxPreference bubblesCheckbox;
    public CheckBoxPreference bubblesSoundCheckbox;
    public CheckBoxPreference displayMuteCheckbox;
    public PortraitPreference portraitPref;
    public CheckBoxPreference scareShakeCheckbox;

    public PreferenceScreen rateScreen;


    /**
     * Fallback frequency id used when no `rotate_scenery_frequency` value is stored; it is looked
     * up by id among `frequencyOptions`.
     */
    public final static int defaultFrequency = BackgroundEntry.EntryTypes.TYPE_TWO;
    /**
     * Filled from two parallel resource arrays: position i pairs the i-th id with the i-th label.
     */
    private BackgroundEntry frequencyOptions[];

    /**
     * Change listeners fire only on user edits, so states loaded from storage need the same rules:
     * sound needs bubbles, mute needs bubbles and sound, vibrate-on-shake needs scare-on-shake,
     * and frames need portrait.
     */
    public void onResume() {
        super.onResume();

        if(this.bubblesCheckbox.isChecked()){
            bubblesSoundCheckbox.setEnabled(true);
        }else{
            bubblesSoundCheckbox.setEnabled(false);
        }

        // For example, bubbles on with sound off leaves mute disabled, as it is also with bubbles
        // off.
        if(this.bubblesCheckbox.isChecked() && this.bubblesSoundCheckbox.isChecked()){
            displayMuteCheckbox.setEnabled(true);
        }else{
            displayMuteCheckbox.setEnabled(false);
        }

        if(this.scareShakeCheckbox.isChecked()){
            if(this.vibrateShakeCheckbox != null){
                vibrateShakeCheckbox.setEnabled(true);
            }
        }else{
            if(this.vibrateShakeCheckbox != null){
                vibrateShakeCheckbox.setEnabled(false);
            }
        }

        if(this.portraitPref.isChecked()){
            this.portraitFramePref.setEnabled(true);
        }else{
            this.portraitFramePref.setEnabled(false);
        }


    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before `addPreferencesFromResource` so the inflated preferences read and write
        // this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(MyApplication.settingsPrefsName);
        sharedPrefs=new RemotePreferences(this.getContext(),  MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
        addPreferencesFromResource(R.xml.wallpaper_settings_f);

        // Each cast assumes the key exists with that type; a missing key gives null, and later
        // calls on that field would then fail.
        backgroundPref = (BackgroundListPreference) findPreference("list_scenery");
        rotateSceneryPref = (RotatateSeceneryListPreference)  findPreference("list_rotate_scenery");
        oceanAgencyPref = (TheOceanAgencyListPreference) findPreference("list_the_ocean_agency_scenery");
        portraitFramePref = (PortraitFrameListPreference) findPreference("list_portrait_frames");
        this.lightCheckbox = (CheckBoxPreference) findPreference("checkbox_light");
        this.bubblesCheckbox = (CheckBoxPreference) findPreference("checkbox_bubbles");
        this.bubblesSoundCheckbox = (CheckBoxPreference) findPreference("checkbox_bubbles_sound");
        this.displayMuteCheckbox = (CheckBoxPreference) findPreference("checkbox_display_mute");
        this.vibrateTouchCheckbox = (CheckBoxPreference) findPreference("checkbox_vibrate_on_touch_fish");
        this.scareShakeCheckbox = (CheckBoxPreference) findPreference("checkbox_scare_on_shake");
        this.vibrateShakeCheckbox = (CheckBoxPreference) findPreference("checkbox_vivbrate_on_shake");
        this.portraitPref = (PortraitPreference) findPreference("checkbox_portrait");
        rateScreen = (PreferenceScreen) findPreference("intent_rate");

        // These two stay in the hierarchy but are not shown as rows; their entries are still read
        // by the scenery listener.
        rotateSceneryPref.setVisible(false);
        oceanAgencyPref.setVisible(false);
        this.lightCheckbox.setEnabled(true);
        this.bubblesCheckbox.setEnabled(true);
        if(this.vibrateTouchCheckbox != null){
            this.vibrateTouchCheckbox.setEnabled(true);
        }

        this.scareShakeCheckbox.setEnabled(true);

        //scale the headphone drawable to 24dp and use it as the bubble sound icon
        BitmapDrawable headphoneBitmap=((BitmapDrawable)loadDrawable(R.drawable.headphone));
        // Both sides use 24 dp, so the icon becomes square whatever the source bitmap's aspect
        // ratio; the cast assumes the resource decodes to a BitmapDrawable.
        BitmapDrawable newHeadphoneBitmap = new BitmapDrawable(  getResources(),Bitmap.createScaledBitmap(headphoneBitmap.getBitmap(),
                DisplayUtils.dpToPx(24, getActivity()),
                DisplayUtils.dpToPx(24, getActivity()), true));

        this.bubblesSoundCheckbox.setIcon(newHeadphoneBitmap);

        BitmapDrawable muteBitmapDrawable=((BitmapDrawable)loadDrawable(R.drawable.not_mute));
        BitmapDrawable newMuteBitmapDrawable = new BitmapDrawable(  getResources(),Bitmap.createScaledBitmap(muteBitmapDrawable.getBitmap(),
                DisplayUtils.dpToPx(24, getActivity()),
                DisplayUtils.dpToPx(24, getActivity()), true));

        this.displayMuteCheckbox.setIcon(newMuteBitmapDrawable);

        //Init analytics
        analytics = FirebaseAnalytics.getInstance(this.getActivity());

       int i;

        //Array of rotate scenery frequency options
        TypedArray frequencyOptionsIds=getResources().obtainTypedArray(R.array.rotate_scenery_frequency_ids);
        TypedArray frequencyOptionsLabels=getResources().obtainTypedArray(R.array.rotate_scenery_frequency_names);

        // The ids array sets the length; the labels array is read at the same positions and must
        // be at least as long.
        frequencyOptions = new BackgroundEntry[frequencyOptionsIds.length()];

        for(i=0; i < frequencyOptionsIds.length(); i++){
            // Each entry gets its position i, its id (or -1 when the slot holds no integer) and
            // its label.
            frequencyOptions[i] = new BackgroundEntry(i, frequencyOptionsIds.getInt(i, -1), frequencyOptionsLabels.getString(i));
        }


        // After `recycle` the TypedArrays must not be read again, which is why the loop copies
        // every value first.
        frequencyOptionsIds.recycle();
        frequencyOptionsLabels.recycle();

        Preference.OnPreferenceChangeListener sceneryListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                // A non-numeric value makes `Integer.valueOf` throw NumberFormatException before
                // any summary is set.
                int intValue = Integer.valueOf(stringValue);
                String summary="";

                // The summary starts as the display entry for the chosen value, or stays empty
                // when the value is not in the list.
                int index = backgroundPref.findIndexOfValue(stringValue);

                if (index != -1) {
                    summary = backgroundPref.getEntries()[index].toString();
                }

                // Values 14 and 15 disable the light toggle. Values 100 and 200 append a detail in
                // parentheses and leave the light toggle unchanged. Any other value re-enables it.
                if (intValue == 14 || intValue == 15) {
                    lightCheckbox.setEnabled(false);
                } else if (intValue == 100) {
                    // The stored frequency id, or `defaultFrequency` when none is stored, is
                    // matched in `frequencyOptions`; entry label X with frequency label Y gives "X
                    // (Y)".
                    summary = summary + String.format(" (%s)", BackgroundEntry.findById(sharedPrefs.getInt("rotate_scenery_frequency", defaultFrequency), frequencyOptions).label );
                } else if(intValue == 200){
                    String uri = sharedPrefs.getString("list_the_ocean_agency_scenery", "");
                    // If no ocean agency URI is stored, or it matches no entry, the summary stays
                    // the plain entry label.
                    if (!uri.isEmpty()){
                        int theOceanAgencyBackgroundIndex =  oceanAgencyPref.findIndexOfValue(uri);
                        if (theOceanAgencyBackgroundIndex != -1) {
                            summary = summary + String.format(" (%s)", oceanAgencyPref.getEntries()[theOceanAgencyBackgroundIndex].toString());
                        }
                    }
                }else{
                    SettingsFragment.this.lightCheckbox.setEnabled(true);
                }
                preference.setSummary(summary);

                // Returning true lets the preference save the new value.
                return true;
            }
        };
        // Run once by hand with the stored value to set the summary and light state at startup.
        sceneryListener.onPreferenceChange(backgroundPref, backgroundPref.getValue());
        backgroundPref.setOnPreferenceChangeListener(sceneryListener);


        Preference.OnPreferenceChangeListener bubblesListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // A checkbox delivers its new state as a Boolean, which is unboxed here.
                if((boolean)newValue) {
                    bubblesSoundCheckbox.setEnabled(true);
                    // Turning bubbles back on restores mute only if sound is still checked, the
                    // same rule `onResume` applies.
                    if( bubblesSoundCheckbox.isChecked()){
                        displayMuteCheckbox.setEnabled(true);
                    }else{
                        displayMuteCheckbox.setEnabled(false);
                    }
                }else{
                    bubblesSoundCheckbox.setEnabled(false);
                    displayMuteCheckbox.setEnabled(false);
                }
                return true;
            }
        };
        this.bubblesCheckbox.setOnPreferenceChangeListener(bubblesListener);

        Preference.OnPreferenceChangeListener scareShakeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if((boolean)newValue) {
                    if(vibrateShakeCheckbox != null){
                        vibrateShakeCheckbox.setEnabled(true);
                    }
                }else{
                    if(vibrateShakeCheckbox != null){
                        vibrateShakeCheckbox.setEnabled(false);
                    }
                }
                return true;
            }
        };
        this.scareShakeCheckbox.setOnPreferenceChangeListener(scareShakeListener);

        this.rateScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Opens the intent defined for this preference, then logs the click with a tag
                // naming the screen.
                startActivity(preference.getIntent());
                Bundle bundle=new Bundle();
                bundle.putString("tag", "PrefsFragment");
                analytics.logEvent("onClickRate",bundle);
                return true;
            }
        });

        Preference.OnPreferenceChangeListener bubblesSoundListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if((boolean)newValue) {
                    displayMuteCheckbox.setEnabled(true);
                }else{
                    displayMuteCheckbox.setEnabled(false);
                }
                return true;
            }
        };
        this.bubblesSoundCheckbox.setOnPreferenceChangeListener(bubblesSoundListener);

        Preference.OnPreferenceChangeListener portraitFrameListener = new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();

                int index = portraitFramePref.findIndexOfValue(stringValue);
                String summary="";

                if(index !=-1){
                    summary = portraitFramePref.getEntries()[index].toString();
                    // The icon ids are indexed in parallel with the entries, so the icon at the
                    // chosen position is loaded.
                    BitmapDrawable imageBitmap=((BitmapDrawable)loadDrawable(portraitFramePref.getIconResIds()[index]));
                    // Scaled to 19 by 24 dp, a taller-than-wide icon, unlike the square 24 dp
                    // icons above.
                    BitmapDrawable newFrameBitmap = new BitmapDrawable(  getResources(),
                            Bitmap.createScaledBitmap(imageBitmap.getBitmap(),
                                    DisplayUtils.dpToPx(19, getActivity().getApplicationContext()),
                                    DisplayUtils.dpToPx(24, getActivity().getApplicationContext()), true));
                    preference.setIcon(newFrameBitmap);
                }

                preference.setSummary(summary);

                return true;
            }
        };

        // Run once by hand so the frame summary and icon reflect the stored value before any
        // change.
        portraitFrameListener.onPreferenceChange(portraitFramePref, portraitFramePref.getValue());
        portraitFramePref.setOnPreferenceChangeListener(portraitFrameListener);

        final Preference.OnPreferenceChangeListener portraitPrefListener=new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((boolean)newValue) {
                    portraitFramePref.setEnabled(true);
                }else{
                    portraitFramePref.setEnabled(false);
                }
                return true;
            }
        };
        this.portraitPref.setOnPreferenceChangeListener(portraitPrefListener);


    }
}
