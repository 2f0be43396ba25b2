/*
 * Keeps a toast on screen for about a given time by showing it again every second from a countdown
 * timer.
 */
package app.background;

import android.os.CountDownTimer;
import android.widget.Toast;

public abstract class ToastHelper {

    public static void showToastFor(Toast toast, long durationMillis) {

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        // The timer runs for durationMillis minus one second, but at least one second. For
        // example, 5000 ms gives a 4000 ms countdown that shows the toast on each tick and at the
        // end.
        CountDownTimer ttl = new CountDownTimer(Math.max(1000, durationMillis - 1000), 1000) {

            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            public void onFinish() {
                toast.show();
            }
        };
        ttl.start();
    }
}
