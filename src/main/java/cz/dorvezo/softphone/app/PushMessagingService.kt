package cz.dorvezo.softphone.app

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cz.dorvezo.ali.Log
import cz.dorvezo.app.Application
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.notification.channel.ChannelIntent
import cz.dorvezo.softphone.notification.channel.ChannelManager

/**
 * Receives the push server's messages; the "alert" entry names the alert, which is shown as a
 * notification on the channel its type implies.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val alertName = message.data["alert"]
        if (alertName.isNullOrEmpty()) {
            LOG.warning("Push message without an alert")
            return
        }
        val alert = try {
            PushAlert.parse(alertName, message)
        } catch (e: IllegalArgumentException) {
            LOG.warning("Push alert %s dropped: %s", alertName, e.message)
            return
        }
        val channel = when (alert.type) {
            PushAlert.AlertType.CALL_MISSED -> ChannelIntent.CALL_MISSED
            PushAlert.AlertType.ACCOUNT_EXPIRED -> ChannelIntent.INFO
            else -> ChannelIntent.CALL_PUSH
        }
        val channelId = Application.getService(ChannelManager::class.java).getChannelIdFor(channel)
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(alert.message)
            .setPriority(if (alert.priority == RemoteMessage.PRIORITY_HIGH) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        getSystemService(NotificationManager::class.java)
            .notify(alert.type.type, alert.selector?.hashCode() ?: 0, notification)
    }

    companion object {
        private val LOG = Log(PushMessagingService::class.java)
    }
}
