/*
 * Sets up one single-bitmap fish with its own shadow point, head amplitude and fin sway, all
 * assigned in the constructor before resetPosition runs.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Fish10 extends SingleFishSprite {
    public static int normalResId = 2131231203;
    public static int selectedResId = 2131231204;
    public static float widthRatio = 0.6f;
    public static float heightRatio = 0.146f;

    public Fish10(Context context) {
        super(context);
        // For a 300 px wide bitmap, shadowX is 180.
        this.shadowX = getBitmapWidth() * widthRatio;
        this.shadowY = getBitmapHeight() * heightRatio;
        this.headAmplitude = 0.05f;
        this.finSway = 0.017f;
        resetPosition();
    }
}
