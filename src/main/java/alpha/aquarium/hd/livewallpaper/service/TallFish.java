package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class TallFish extends SingleFishSprite {

    public static int normalResId = 2131231221;
    public static int selectedResId = 2131231222;

    public static float widthScale = 0.55f;
    public static float heightScale = 0.35f;

    public TallFish(Context context) {
        super(context);

        shadowX = widthScale * getBitmapWidth();
        shadowY = heightScale * getBitmapHeight();

        // Replaces the inherited tail speed before resetPosition runs; shadow at 200 by 100 is 110,
        // 35.
        tailSpeed = 1.0f;
        resetPosition();
    }
}
