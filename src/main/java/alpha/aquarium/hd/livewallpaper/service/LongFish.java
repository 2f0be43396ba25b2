/*
 * Single-fish sprite whose shadow offset is a fixed fraction of its bitmap size. createFishList
 * also passes these static ratios to WallpaperItem.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class LongFish extends SingleFishSprite {

    public static int normalResId = 2131231217;
    public static int selectedResId = 2131231218;

    public static float widthScale = 0.58f;
    public static float heightScale = 0.35f;

    public LongFish(Context context) {
        super(context);

        // Set before resetPosition; a 200 by 100 bitmap gives shadow 116, 35.
        shadowX = widthScale * getBitmapWidth();
        shadowY = heightScale * getBitmapHeight();

        resetPosition();
    }
}
