package app.background;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    /**
     * Requires API 26, where notification channels exist.
     */
    public static NotificationChannel create(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
