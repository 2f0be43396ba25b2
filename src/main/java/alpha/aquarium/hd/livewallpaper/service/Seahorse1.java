/*
 * Sets the resources and glow-strip origin for one seahorse type. Seahorse.draw places the glow
 * strip at shadowX, shadowY, for example 6 px across on a 100 px wide bitmap.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Seahorse1 extends Seahorse {
    public static int normalResId = 2131231227;
    public static int selectedResId = 2131231228;
    public static float widthRatio = 0.06f;
    public static float heightRatio = 0.47f;

    public Seahorse1(Context context) {
        super(context);
        this.shadowX = this.bitmap.getWidth() * widthRatio;
        this.shadowY = this.bitmap.getHeight() * heightRatio;
    }
}
