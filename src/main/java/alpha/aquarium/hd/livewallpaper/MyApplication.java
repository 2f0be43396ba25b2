package alpha.aquarium.hd.livewallpaper;

import android.app.Application;
import android.os.SystemClock;

import app.background.RemoteSettings;

/**
 * Holds the names under which the settings are shared with the wallpaper, and spaces out
 * full-screen ads by the interval that the app settings give.
 */
public class MyApplication extends Application {
    public static final String remotePrefsAuthority = "alpha.aquarium.hd.livewallpaper.preferences";
    public static final String settingsPrefsName = "wallpaper_settings";

    /**
     * -1 means no ad yet, so the first one is always allowed.
     */
    private long lastAdShownTime = -1;

    public void recordAdShown() {
        lastAdShownTime = SystemClock.elapsedRealtime();
    }

    public boolean canShowAd() {
        if (lastAdShownTime < 0) {
            return true;
        }
        // The setting is in seconds, for example "60" gives 60000 ms. A non-numeric value throws
        // NumberFormatException.
        long interval = Long.parseLong(RemoteSettings.getInstance(this).getSetting("interstitial_interval_seconds", "60")) * 1000;
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        return SystemClock.elapsedRealtime() - lastAdShownTime >= interval;
    }
}
