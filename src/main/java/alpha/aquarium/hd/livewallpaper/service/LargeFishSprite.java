/*
 * Fish sprite whose constructor sets shadowX and shadowY to widthRatio and heightRatio (0.6 by
 * default) of its bitmap size, then calls resetPosition.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class LargeFishSprite extends SingleFishSprite {

    public static float heightRatio = 0.6F;
    public static float widthRatio = 0.6F;
    public static int largeFishAltDrawableId = 2131231216;
    public static int largeFishDrawableId = 2131231215;

    public LargeFishSprite(Context context) {
        super(context);
        shadowX = widthRatio * (float)getBitmapWidth();
        shadowY = heightRatio * (float)getBitmapHeight();
        resetPosition();
    }
}
