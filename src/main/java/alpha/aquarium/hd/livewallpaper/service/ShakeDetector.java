/*
 * Detects a shake from sensor readings. A reading counts when it differs from the last counted
 * reading by more than 10 in vector length. Four counted readings, each under 200 ms apart and
 * within 400 ms of the first, call the listener once and then clear the state.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    private ShakeListener listener;
    private long lastShakeTime;
    private long firstShakeTime = 0;
    private int shakeCount = 0;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float lastZ = 0.0f;

    public interface ShakeListener {
        void onShake();
    }

    private void reset() {
        this.firstShakeTime = 0L;
        this.shakeCount = 0;
        this.lastShakeTime = 0L;
        this.lastX = 0.0f;
        this.lastY = 0.0f;
        this.lastZ = 0.0f;
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - this.lastX;
        float deltaY = y - this.lastY;
        float deltaZ = z - this.lastZ;
        if (((float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ))) > 10.0f) {
            long now = System.currentTimeMillis();
            if (this.firstShakeTime == 0) {
                this.firstShakeTime = now;
                this.lastShakeTime = now;
            }
            // A gap of 200 ms or more clears everything, and that reading is dropped rather than
            // starting a new run.
            if (now - this.lastShakeTime >= 200) {
                reset();
                return;
            }
            this.lastShakeTime = now;
            this.shakeCount++;
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            // Readings at 0, 100, 200 and 300 ms fire. At 150 ms spacing the fourth lands at 450
            // ms and misses.
            if (this.shakeCount >= 4 && now - this.firstShakeTime < 400) {
                // setListener must have been called first, since listener is used here without a
                // check.
                this.listener.onShake();
                reset();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
