/*
 * Adds the rotation frequencies to a BackgroundListPreference by reading two parallel resource
 * arrays into frequencyValues.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.background.BackgroundEntry;

/**
 * The sceneries to rotate through and how often; stored as a set with
 * rotate_scenery_frequency by RotateSceneryDialog.
 */
public class RotatateSeceneryListPreference extends BackgroundListPreference {
    public BackgroundEntry[] frequencyValues;
    public BackgroundEntry selectedFrequency;

    public RotatateSeceneryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ids = context.getResources().obtainTypedArray(R.array.rotate_scenery_frequency_ids);
        TypedArray names = context.getResources().obtainTypedArray(R.array.rotate_scenery_frequency_names);
        frequencyValues = new BackgroundEntry[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            // Each entry gets its position, its id (-1 when the entry is not an integer) and its
            // name; the names array must be at least as long as the ids array.
            frequencyValues[i] = new BackgroundEntry(i, ids.getInt(i, -1), names.getString(i));
        }
        // Typed arrays from obtainTypedArray must be recycled once they have been read.
        ids.recycle();
        names.recycle();
    }
}
