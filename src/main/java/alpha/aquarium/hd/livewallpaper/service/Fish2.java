/*
 * Sets up one single-bitmap fish, the only type here that also sets bodyWaveAmplitude. Every
 * per-type field is set before resetPosition is called.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

/**
 * Stronger body wave and head swing than the other SingleFishSprite types.
 */
public class Fish2 extends SingleFishSprite {
    public static int normalResId = 2131231210;
    public static int selectedResId = 2131231211;
    public static float widthRatio = 0.65f;
    public static float heightRatio = 0.35f;

    public Fish2(Context context) {
        super(context);
        this.shadowX = getBitmapWidth() * widthRatio;
        // A 100 px tall bitmap gives shadowY 35.
        this.shadowY = getBitmapHeight() * heightRatio;
        this.bodyWaveAmplitude = 0.2f;
        this.headAmplitude = 0.07f;
        this.finSway = 0.018f;
        resetPosition();
    }
}
