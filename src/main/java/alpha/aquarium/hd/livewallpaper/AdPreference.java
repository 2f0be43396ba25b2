/*
 * Settings row that hosts one adaptive banner ad. The constructor measures the real display width,
 * creates the ad manager and builds a banner sized to that width, capped at a height taken from a
 * dimension resource. Each bind moves the banner view into the row's layout and, once the manager
 * reports that it is initialized, requests an ad for it.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ads.AdMediatorManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class AdPreference extends Preference {
    private AdMediatorManager adsManager;
    private AdMediatorManager.BannerAd banner;

    public AdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics display_metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size without subtracting system decorations, so
        // the banner width is the whole screen width.
        display.getRealMetrics(display_metrics);

        this.adsManager = AdMediatorManager.Companion.create(context);

        var type = adsManager.getMediatorType();
        // The ad unit key follows the mediator type: one type gets the first key, and every other
        // type gets the second.
        var bannerId = type == AdMediatorManager.MediatorType.APPLOVIN ? "APPLOVIN_BANNER_AD_UNIT_ID" : "ADMOB_BANNER_AD_UNIT_ID";

        this.banner = adsManager.createAdaptiveBanner(bannerId, display_metrics.widthPixels, context.getResources().getDimensionPixelSize(R.dimen.main_max_banner_height), context);
        // The minimum height equals the maximum banner height, so the row reserves the full height
        // before an ad fills it.
        this.banner.getView().setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.main_max_banner_height));
    }

    public AdPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPreference(Context context) {
        this(context, null);
    }

    private void loadBanner() {
        var requestProvider = adsManager.createRequestProvider();
        this.banner.load(requestProvider);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        // The cast requires the row's root to be a LinearLayout; any other root type throws
        // ClassCastException.
        ViewGroup ll = (LinearLayout) view.itemView;
        // Clears the row before adding the banner, so repeated binds never add it twice, and takes
        // the banner out of the row it was last bound to, which the list may have recycled.
        ll.removeAllViews();
        if (banner.getView().getParent() != null) {
            ((ViewGroup) banner.getView().getParent()).removeView(banner.getView());
        }
        ll.addView(banner.getView());

        // Loading waits until the manager is ready, and each bind registers one more load request.
        this.adsManager.whenInitialized(() -> loadBanner());
    }
}
