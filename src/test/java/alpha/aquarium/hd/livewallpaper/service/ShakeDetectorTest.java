/*
 * Feeds hand-built accelerometer events into ShakeDetector and counts how often its listener
 * fires. Readings that are too weak, and strong readings spaced out by real sleeps, must both give
 * no shake. The detector reads the system clock, so the test's timing comes from real sleeps
 * rather than from the events.
 */
package alpha.aquarium.hd.livewallpaper.service;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    /**
     * Incremented by the listener that detector() installs, so it counts every shake reported
     * during the test.
     */
    private int shakes;

    /**
     * Each event carries only an x reading; y and z are 0.
     */
    private static SensorEvent event(float x) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0f, 0f}).build();
    }

    private ShakeDetector detector() {
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(() -> shakes++);
        return detector;
    }

    @Test
    public void smallMovesAndSlowJoltsAreNoShake() throws InterruptedException {
        ShakeDetector detector = detector();
        // Eight readings alternate between 5 and 0, which must stay below what counts as a shake.
        for (int i = 0; i < 8; i++) {
            detector.onSensorChanged(event(i % 2 == 0 ? 5f : 0f));
        }
        // Six readings of 20 and 0 are each 250 ms apart, which the detector must treat as too
        // slow to be a shake.
        for (int i = 0; i < 6; i++) {
            detector.onSensorChanged(event(i % 2 == 0 ? 20f : 0f));
            // the detector reads System.currentTimeMillis, the real clock
            Thread.sleep(250);
        }
        assertEquals(0, shakes);
    }
}
