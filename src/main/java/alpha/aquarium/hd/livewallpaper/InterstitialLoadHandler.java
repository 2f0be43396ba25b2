/*
 * Load listener that writes an interstitial load result back into a BackgroundListPreference: a
 * loaded ad is stored and flagged, and a failure only clears the flag.
 */
package alpha.aquarium.hd.livewallpaper;

import ads.AdMediatorManager;

class InterstitialLoadHandler implements AdMediatorManager.InterstitialAd2.InterstitialLoadListener {
    final BackgroundListPreference preference;

    InterstitialLoadHandler(BackgroundListPreference preference) {
        this.preference = preference;
    }

    public void onFailed(AdMediatorManager.LoadError error) {
        // A failure keeps any ad stored earlier and only sets the flag to false.
        preference.setInterstitialLoaded(false);
    }

    public void onLoaded(AdMediatorManager.InterstitialAd2 ad) {
        preference.setInterstitial(ad);
        preference.setInterstitialLoaded(true);
    }
}
