/*
 * Sets up one single-bitmap fish with its shadow point, fin sway and a static initiallyUnlocked
 * flag, which no other fish type here declares.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class Fish12 extends SingleFishSprite {
    public static int normalResId = 2131231207;
    public static int selectedResId = 2131231208;
    public static float widthRatio = 0.56f;
    public static float heightRatio = 0.51f;
    public static boolean initiallyUnlocked = false;

    public Fish12(Context context) {
        super(context);
        this.shadowX = getBitmapWidth() * widthRatio;
        this.shadowY = getBitmapHeight() * heightRatio;
        this.finSway = 0.014f;
        resetPosition();
    }
}
