/*
 * Creates a silent notification channel on API 26 and later, where channels exist; on older
 * versions it does nothing.
 */
package cz.dorvezo.libsoftphone.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

public class NotificationUtil {
    private static final Log LOG = new Log(NotificationUtil.class);

    public static void createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) AndroidUtil.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                LOG.warning("Failed to get notification manager while creating notification channel");
                return;
            }

            // Low importance together with disabled lights, vibration, sound and badge keeps this
            // channel quiet; creating it again with the same ID does not add a duplicate.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }
    }
}
