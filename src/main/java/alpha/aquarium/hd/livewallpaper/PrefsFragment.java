/*
 * Builds the live wallpaper's settings screen from an XML resource, bound to the wallpaper's own
 * shared-preferences file, and keeps the main preferences in static fields. onCreate looks up each
 * preference by key, hides the rotate-scenery entry, sets a scaled icon, loads the rotation
 * frequencies from two resource arrays, then attaches change and click listeners. onResume enables
 * or disables two dependent checkboxes from their parents' checked state. The static fields are
 * filled in onCreate and read in onResume, so onCreate must run first.
 */
package alpha.aquarium.hd.livewallpaper;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

@SuppressWarnings("deprecation")
public class PrefsFragment extends PreferenceFragment {
	public static BackgroundListPreference backgroundPreference;
	public static RotatateSeceneryListPreference rotateSceneryPreference;
	public static CheckBoxPreference lightPreference;
	public static CheckBoxPreference bubblesPreference;
	public static CheckBoxPreference bubblesSoundPreference;
	public static CheckBoxPreference vibrateOnTouchPreference;
	public static CheckBoxPreference scareOnShakePreference;
	public static CheckBoxPreference vibrateOnShakePreference;
	public static PreferenceScreen ratePreference;

	/**
	 * One entry per position of the frequency id array, filled in onCreate.
	 */
	RotateFrequency[] rotateFrequencies;

	public static final int defaultScenery;

	static {
		// Computed once when the class loads, from the id of the default rotation frequency.
		defaultScenery = RotateFrequency.defaultFrequency.id;
	}

	@TargetApi(21)
	@SuppressWarnings("deprecation")
	private Drawable loadDrawable(int resId) {
		// The two-argument getDrawable with a theme exists only from API 21; a null theme applies
		// no theme, and older versions fall back to the one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			return getResources().getDrawable(resId, null);
		} else {
			return getResources().getDrawable(resId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the loaded preferences read and write the
		// wallpaper's file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(
				Wallpaper.sharedPreferencesName);
		addPreferencesFromResource(R.xml.wallpaper_settings_f);
		backgroundPreference = (BackgroundListPreference) findPreference("list_scenery");
		rotateSceneryPreference = (RotatateSeceneryListPreference) findPreference("list_rotate_scenery");
		lightPreference = (CheckBoxPreference) findPreference("checkbox_light");
		bubblesPreference = (CheckBoxPreference) findPreference("checkbox_bubbles");
		bubblesSoundPreference = (CheckBoxPreference) findPreference("checkbox_bubbles_sound");
		vibrateOnTouchPreference = (CheckBoxPreference) findPreference("checkbox_vibrate_on_touch_fish");
		scareOnShakePreference = (CheckBoxPreference) findPreference("checkbox_scare_on_shake");
		vibrateOnShakePreference = (CheckBoxPreference) findPreference("checkbox_vivbrate_on_shake");

		ratePreference = (PreferenceScreen) findPreference("intent_rate");

		PreferenceGroup category = (PreferenceGroup) findPreference("category_scenery");
		// The rotate-scenery preference stays in its static field but is taken out of the
		// category, so it is not shown.
		category.removePreference(rotateSceneryPreference);

		lightPreference.setEnabled(true);
		bubblesPreference.setEnabled(true);
		vibrateOnTouchPreference.setEnabled(true);
		scareOnShakePreference.setEnabled(true);

		Drawable headphoneDrawable = loadDrawable(R.drawable.headphone);
		// The cast requires the headphone resource to be a bitmap drawable; its bitmap is then
		// scaled to 40 by 40 dp converted to pixels, with filtering.
		Bitmap headphoneIcon = ((BitmapDrawable) headphoneDrawable).getBitmap();
		BitmapDrawable d = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(headphoneIcon, DisplayUtils.dpToPx(
						40, getActivity()
								.getApplicationContext()), DisplayUtils.dpToPx(
						40, getActivity()
								.getApplicationContext()), true));
		bubblesSoundPreference.setIcon(d);

		app = (MyApplication) getActivity().getApplication();

		TypedArray ids = getResources().obtainTypedArray(
				R.array.rotate_scenery_frequency_ids);
		TypedArray names = getResources().obtainTypedArray(
				R.array.rotate_scenery_frequency_names);
		rotateFrequencies = new RotateFrequency[ids.length()];
		for (int i = 0; i < ids.length(); ++i) {
			// Falls back to -1 when entry i is missing or not an integer; the name is read from
			// the same index of the names array.
			int id = ids.getInt(i, -1);
			rotateFrequencies[i] = new RotateFrequency(i, id, names.getString(i));
		}
		// Both arrays are recycled only after the loop has finished reading them.
		ids.recycle();
		names.recycle();

		BackgroundChangeListener backgroundListener = new BackgroundChangeListener(
				this);
		// The listener is run once by hand with the stored value so its effects apply before any
		// user change; it is attached only afterwards.
		backgroundListener.onPreferenceChange(backgroundPreference,
				backgroundPreference.getValue());
		backgroundPreference.setOnPreferenceChangeListener(backgroundListener);

		BubblesChangeListener bubblesChangeListener = new BubblesChangeListener(
				this);
		bubblesPreference.setOnPreferenceChangeListener(bubblesChangeListener);

		ScareChangeListener scareChangeListener = new ScareChangeListener(this);
		scareOnShakePreference.setOnPreferenceChangeListener(scareChangeListener);

		ratePreference.setOnPreferenceClickListener(new RateClickListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v != null) {
			// The superclass may return no view, hence the check; the list's padding is cleared.
			ListView lv = (ListView) v.findViewById(android.R.id.list);
			lv.setPadding(0, 0, 0, 0);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bubble sound option is usable only while bubbles are on, and vibrate-on-shake only
		// while scare-on-shake is on; this is rechecked on every resume.
		if (bubblesPreference.isChecked()) {
			bubblesSoundPreference.setEnabled(true);
		} else {
			bubblesSoundPreference.setEnabled(false);
		}

		if (scareOnShakePreference.isChecked()) {
			vibrateOnShakePreference.setEnabled(true);
		} else {
			vibrateOnShakePreference.setEnabled(false);
		}
	}

	/**
	 * Set in onCreate from the hosting activity's application.
	 */
	private MyApplication app;
}
