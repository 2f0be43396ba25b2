package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sceneries of The Ocean Agency, chosen in OceanAgencyFragment.
 */
public class TheOceanAgencyListPreference extends BackgroundListPreference {

    public TheOceanAgencyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Its ids are its own entry values, not the general scenery ids.
        for (int i = 0; i < sceneryIds.length; i++) {
            // Entry values must parse as decimal ints, and there must be at least
            // sceneryIds.length of them.
            sceneryIds[i] = Integer.parseInt(getEntryValues()[i].toString());
        }
        // Runs after the ids are replaced, so the items carry the Ocean Agency ids.
        buildItems();
    }
}
