/*
 * Stand-in for the ad mediation library (AdMob or AppLovin behind one interface). No ad network
 * is reached here: banners stay empty and an interstitial load answers "no fill" unless a test
 * has called setTestInterstitial.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdMediatorManager {
    public static final Companion Companion = new Companion();

    private static AdMediatorManager shared;
    private static boolean testInterstitialAvailable;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean initialized;

    public enum MediatorType {ADMOB, APPLOVIN}

    public static final class Companion {
        /** The one manager of the app. */
        public AdMediatorManager create(Context context) {
            if (shared == null) {
                shared = new AdMediatorManager();
            }
            return shared;
        }
    }

    /** For tests only: whether the next interstitial loads find an ad. */
    public static void setTestInterstitial(boolean available) {
        testInterstitialAvailable = available;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        handler.post(() -> {
            initialized = true;
            for (Runnable action : waiting) {
                action.run();
            }
            waiting.clear();
        });
    }

    public void whenInitialized(Runnable action) {
        if (initialized) {
            action.run();
        } else {
            waiting.add(action);
        }
    }

    public MediatorType getMediatorType() {
        return MediatorType.ADMOB;
    }

    public RequestProvider createRequestProvider() {
        return new RequestProvider();
    }

    public BannerAd createAdaptiveBanner(String adUnitId, int width, int maxHeight, Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFFDDDDDD);
        return new BannerAd(view);
    }

    public static class RequestProvider {
    }

    public static class LoadError {
    }

    public static class BannerAd {
        private final View view;

        BannerAd(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public void load(RequestProvider requestProvider) {
        }
    }

    public static class InterstitialAd2 {
        public static final Factory factory = new Factory();

        public interface InterstitialLoadListener {
            void onFailed(LoadError error);

            void onLoaded(InterstitialAd2 ad);
        }

        public interface InterstitialShowListener {
            void onDismissed();

            void onShowFailed(String reason);

            void onShown();
        }

        public static class Factory {
            public void load(AdMediatorManager manager, String adUnitId, RequestProvider requestProvider, InterstitialLoadListener listener) {
                manager.handler.post(() -> {
                    if (testInterstitialAvailable) {
                        listener.onLoaded(new InterstitialAd2());
                    } else {
                        listener.onFailed(new LoadError());
                    }
                });
            }
        }

        public void show(Activity activity, InterstitialShowListener listener) {
            listener.onShown();
            listener.onDismissed();
        }
    }
}
