package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both classes keep their singleton in a static field named instance. Clearing it keeps one
     * test's fetched values out of the next.
     */
    @Before
    public void forgetInstances() throws Exception {
        for (Class<?> type : new Class<?>[]{RemoteSettings.class, WhatsNewSettings.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Fails after 10 s instead of hanging if the callback never comes.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void remoteLinesOverwriteTheBundledOnes() throws Exception {
        RemoteSettings settings = RemoteSettings.getInstance(context);
        // Bundled values are served before any fetch, and isReady stays false until one succeeds.
        assertEquals("60", settings.getSetting("interstitial_interval_seconds", "0"));
        assertEquals("none", settings.getSetting("missing", "none"));
        assertFalse(settings.isReady());

        try (LocalHttpServer server = new LocalHttpServer()) {
            // The value is everything after the first '='. A line without '=' and a line with an
            // empty value are both skipped.
            server.bodies.put("/app_settings.txt",
                    "interstitial_interval_seconds=120\na=b=c\nno separator here\nempty=\n".getBytes(StandardCharsets.UTF_8));
            CountDownLatch done = new CountDownLatch(1);
            settings.refreshWithCallback(false, done::countDown);
            await(done);
        }
        assertEquals("120", settings.getSetting("interstitial_interval_seconds", "0"));
        assertEquals("b=c", settings.getSetting("a", "none"));
        assertEquals("none", settings.getSetting("no separator here", "none"));
        assertEquals("none", settings.getSetting("empty", "none"));
        assertTrue(settings.isReady());
    }

    @Test
    public void aFailedFetchKeepsTheBundledValues() throws Exception {
        RemoteSettings settings = RemoteSettings.getInstance(context);
        CountDownLatch done = new CountDownLatch(1);
        // nothing listens on the loopback port: the fetch fails
        settings.refreshWithCallback(false, done::countDown);
        await(done);
        // After a failed fetch, the bundled value is kept and isReady stays false.
        assertEquals("60", settings.getSetting("interstitial_interval_seconds", "0"));
        assertFalse(settings.isReady());
    }

    @Test
    public void whatsNewReadsTheRemoteFileAfterTenMinutesAndGivesTheHighestVersion() throws Exception {
        WhatsNewSettings local = WhatsNewSettings.getInstance(context);
        assertEquals(2, local.getMaxVersion());
        assertEquals("Three bundled sceneries", local.getValue("1.1_new_scenery", ""));

        // Moves the clock past the ten minutes after which the remote file is read.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        try (LocalHttpServer server = new LocalHttpServer()) {
            // Only 1.7_new sets the highest version, 7; the other lines do not raise it, and the
            // bundled entries stay.
            server.bodies.put("/whatsnew_settings.txt",
                    "1.7_new=x=y\n2.x_bad=ignored\nnoversion=1\nplain line\n".getBytes(StandardCharsets.UTF_8));
            CountDownLatch notified = new CountDownLatch(1);
            // The observer is notified once the remote file has been read.
            WhatsNewSettings settings = WhatsNewSettings.getInstanceWithObserver(context, (o, arg) -> notified.countDown());
            await(notified);
            assertEquals(7, settings.getMaxVersion());
            assertEquals("x=y", settings.getValue("1.7_new", ""));
            assertEquals("Three bundled sceneries", settings.getValue("1.1_new_scenery", ""));
        }
    }
}
