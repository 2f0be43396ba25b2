/*
 * Single-fish sprite whose shadow offset is 0.45 of its bitmap width and height.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class WideFish extends SingleFishSprite {

    public static int normalResId = 2131231219;
    public static int selectedResId = 2131231220;

    public static float widthScale = 0.45f;
    public static float heightScale = 0.45f;

    public WideFish(Context context) {
        super(context);

        // A 200 by 100 bitmap gives a shadow offset of 90, 45.
        shadowX = widthScale * getBitmapWidth();
        shadowY = heightScale * getBitmapHeight();

        resetPosition();
    }
}
