/*
 * Sets up one single-bitmap fish that, unlike the others here, has no selected resource id and
 * sets tailSpeed and headAmplitude instead of finSway.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Fish3 extends SingleFishSprite {
    public static int normalResId = 2131231212;
    public static float widthRatio = 0.55f;
    public static float heightRatio = 0.55f;

    public Fish3(Context context) {
        super(context);
        this.shadowX = getBitmapWidth() * widthRatio;
        this.shadowY = getBitmapHeight() * heightRatio;
        this.tailSpeed = 1.2f;
        this.headAmplitude = 0.05f;
        resetPosition();
    }
}
