/*
 * Fish sprite that, after base setup, sets fixed bodyWaveAmplitude, headAmplitude and finSway
 * values, then calls resetPosition.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;

public class SmallFishSprite extends SingleFishSprite
{

    public static int smallFishDrawableId = 2131231214;

    public SmallFishSprite(Context context)
    {
        super(context);
        bodyWaveAmplitude = 0.5F;
        headAmplitude = 0.05F;
        finSway = 0.015F;
        resetPosition();
    }
}
