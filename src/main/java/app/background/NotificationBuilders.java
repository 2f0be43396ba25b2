package app.background;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

    /**
     * Requires API 26 for the channel constructor.
     */
    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
