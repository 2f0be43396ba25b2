/*
 * Sets up one single-bitmap fish whose constructor places the shadow point near the bitmap centre
 * and sets finSway before calling resetPosition.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Fish11 extends SingleFishSprite {
    public static int normalResId = 2131231205;
    public static int selectedResId = 2131231206;
    public static float widthRatio = 0.54f;
    public static float heightRatio = 0.45f;

    public Fish11(Context context) {
        super(context);
        this.shadowX = getBitmapWidth() * widthRatio;
        // A 200 px tall bitmap gives shadowY 90.
        this.shadowY = getBitmapHeight() * heightRatio;
        this.finSway = 0.014f;
        resetPosition();
    }
}
