/*
 * Sets up one single-bitmap fish. The constructor puts shadowX and shadowY at fixed fractions of
 * the bitmap size, sets finSway, then calls resetPosition.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Fish1 extends SingleFishSprite {
    public static int normalResId = 2131231202;
    public static int selectedResId = 2131231209;
    public static float widthRatio = 0.5f;
    public static float heightRatio = 0.35f;

    public Fish1(Context context) {
        super(context);
        // A 200 px wide bitmap gives shadowX 100.
        this.shadowX = getBitmapWidth() * widthRatio;
        this.shadowY = getBitmapHeight() * heightRatio;
        this.finSway = 0.015f;
        resetPosition();
    }
}
