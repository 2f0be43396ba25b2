/*
 * A ListPreference whose only addition is a fixed array of frame icons, in entry order.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * The photo frame, by the index that FrameSprite.loadFrames takes.
 */
public class PortraitFrameListPreference extends ListPreference {
    /**
     * Must stay in the same order as the entries, since the dialog picks icons by position.
     */
    private static final int[] ICONS = {R.drawable.frame_color_portrait, R.drawable.frame_dolphin_portrait, R.drawable.frame_wood_portrait};

    public PortraitFrameListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the array itself, so any change a caller makes shows in every later call.
     */
    public int[] getIconResIds() {
        return ICONS;
    }
}
