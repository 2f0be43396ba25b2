/*
 * Sets the resources and glow-strip origin for a second seahorse type. The Seahorse constructor
 * has already called resetPosition by the time shadowX and shadowY are set here.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Seahorse2 extends Seahorse {
    public static int normalResId = 2131231229;
    public static int selectedResId = 2131231230;
    public static float widthRatio = 0.063f;
    public static float heightRatio = 0.31f;

    public Seahorse2(Context context) {
        super(context);
        this.shadowX = this.bitmap.getWidth() * widthRatio;
        this.shadowY = this.bitmap.getHeight() * heightRatio;
    }
}
