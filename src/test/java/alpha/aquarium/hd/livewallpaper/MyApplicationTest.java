/*
 * Checks the ad interval on Robolectric's shadow clock: once an ad is recorded, canShowAd stays
 * false for 59 seconds and turns true at 60.
 */
package alpha.aquarium.hd.livewallpaper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void anAdIsHeldBackForTheIntervalAfterOneWasShown() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.canShowAd());
        app.recordAdShown();
        assertFalse(app.canShowAd());
        // Moving the clock 59 then 1 seconds shows that the interval ends at exactly 60 seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertFalse(app.canShowAd());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(app.canShowAd());
    }
}
