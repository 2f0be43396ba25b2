/*
 * Builds a school of teamSize particles that share the fin bitmaps from FishSprite. Once the list
 * is filled, resetPosition and updateSize position and size the group.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

public class FishSchool extends MultiFishSprite {
    public static float baseSpacing = 20.0f;
    public static int baseWidth = 1080;
    public static int resId = 2131230933;

    public FishSchool(Context context, int teamSize, Resources res) {
        super(context);
        // FishSprite.finBitmap must already be loaded, since its width and height are read a few
        // lines below.
        this.bitmap = FishSprite.finBitmap;
        this.flexBitmap = FishSprite.finHalfBitmap;
        this.overlayX = this.bitmap.getWidth() * 0.65f;
        this.overlayY = this.bitmap.getHeight() * 0.35f;
        this.bendFactor = 0.3f;
        this.finPhaseSpeed = 2.0f;
        baseSpacing = DisplayUtils.scaleFloatHalf(20.0f, res);
        baseWidth = DisplayUtils.scaleIntHalf(1080, res);
        this.currentSpeed = baseSpacing;
        // If baseWidth stays 1080, a 216 px bitmap gives scale 0.2, while a 54 px bitmap would
        // give 0.05 and is raised to the 0.1 floor.
        this.scale = Math.max((float) this.bitmap.getWidth() / baseWidth, 0.1f);
        this.items = new ArrayList<>();
        for (int i = 0; i < teamSize; i++) {
            this.items.add(new MultiFishSprite.Particle(this));
        }
        if (this.items.size() == 1) {
            this.items.get(0).x = 0.0f;
            this.items.get(0).y = 0.0f;
        }
        resetPosition();
        updateSize();
    }
}
