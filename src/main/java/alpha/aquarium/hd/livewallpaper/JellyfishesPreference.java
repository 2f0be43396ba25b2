package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;

public class JellyfishesPreference extends FishesPreference {

    public JellyfishesPreference(Context context) {
        super(context);
        // Set after super returns, so the superclass constructor still sees inverted as
        // false.
        this.inverted = true;
    }

    public JellyfishesPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.inverted = true;
    }

    public JellyfishesPreference(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.inverted = true;
    }
}
