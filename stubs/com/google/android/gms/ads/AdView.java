/*
 * Stand-in for the Google Mobile Ads SDK (no ad network is reached here). */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty grey banner: no ad network answers, so it stays empty. */
public class AdView extends FrameLayout {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
    }
}
