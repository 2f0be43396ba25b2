package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class ThinFish extends SingleFishSprite {

    public static int normalResId = 2131231223;
    public static int selectedResId = 2131231224;

    public static float widthScale = 0.5f;
    public static float heightScale = 0.5f;

    public ThinFish(Context context) {
        super(context);

        shadowX = widthScale * getBitmapWidth();
        shadowY = heightScale * getBitmapHeight();

        // Replaces the inherited head swing values, set before resetPosition so that they are in
        // place when it runs.
        headAmplitude = 0.07f;
        finSway = 0.017f;

        resetPosition();
    }
}
