/*
 * Keeps the wanted notification channel settings per ChannelIntent in memory and brings the
 * system's channels in line with them. Callers change the map with updateChannel or removeChannel
 * and then call sync, because nothing reaches the system until sync runs. Channel ids are hashes
 * of the settings. During sync, each existing channel that no state matches is deleted unless its
 * id is in the persistent set. Below SDK_MIN every system-facing method does nothing or returns an
 * empty id.
 */
package cz.dorvezo.softphone.notification.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import cz.dorvezo.softphone.util.Utils
import java.nio.charset.StandardCharsets

class ChannelManager(mContext: Context) {

    private val mNotificationManager: NotificationManager =
        mContext.getSystemService(NotificationManager::class.java)
    /**
     * The key may be null, and null counts as a single separate entry.
     */
    private val mChannelStates = mutableMapOf<ChannelIntent?, ChannelInfo>()
    private val mPersistentChannels = mutableSetOf<String>()

    fun getChannelFor(intent: ChannelIntent?): ChannelInfo? {
        return mChannelStates[intent]
    }

    fun getChannelIdFor(intent: ChannelIntent?): String {
        // Channels exist only from Android O on, so older versions get an empty id.
        if (Build.VERSION.SDK_INT < SDK_MIN) return ""
        return mChannelStates[intent]?.let { getChannelId(it) } ?: ""
    }

    fun sync() {
        if (Build.VERSION.SDK_INT < SDK_MIN) return
        // Starts as every existing id. Each id matched by a state is taken out, so only stale ids
        // are left.
        val deleteChannels =
            mNotificationManager.notificationChannels.mapTo(mutableSetOf()) { it.id }

        // Channels that already exist stay untouched; only missing ones are created
        val addChannels = mChannelStates.values
            .filter { !deleteChannels.remove(getChannelId(it)) }
            .map { buildNotificationChannel(it) }
        // Stale ids in the persistent set are kept even though no state refers to them.
        val removableChannels = deleteChannels.filter { it !in mPersistentChannels }
        removableChannels.forEach { mNotificationManager.deleteNotificationChannel(it) }
        mNotificationManager.createNotificationChannels(addChannels)
    }

    /**
     * Only changes the map and returns the earlier settings or null. Call sync to apply.
     */
    fun updateChannel(intent: ChannelIntent?, info: ChannelInfo): ChannelInfo? {
        return mChannelStates.put(intent, info)
    }

    fun removeChannel(intent: ChannelIntent?): ChannelInfo? {
        return mChannelStates.remove(intent)
    }

    /**
     * Returns true only if the id was not already in the set.
     */
    fun addPersistentChannel(channelId: String): Boolean {
        return mPersistentChannels.add(channelId)
    }

    fun removePersistentChannel(channelId: String): Boolean {
        return mPersistentChannels.remove(channelId)
    }

    private fun buildNotificationChannel(info: ChannelInfo): NotificationChannel {
        val channel = NotificationChannel(getChannelId(info), info.name, info.importance)
        channel.enableLights(info.useLights)
        channel.enableVibration(info.useVibration)
        channel.setShowBadge(info.showBadge)
        channel.lockscreenVisibility = info.lockScreenVisibility
        // A null sound sets the channel to silent instead of leaving the default sound.
        if (info.sound == null)
            channel.setSound(null, null)
        else
            channel.setSound(
                info.sound,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(
                        AudioAttributes.USAGE_NOTIFICATION
                    ).build()
            )

        return channel
    }

    // The channel id is derived from the channel settings, so any change yields a new channel
    private fun getChannelId(info: ChannelInfo): String {
        // For example, raising importance changes the hashed string, so the next sync creates a
        // channel under the new id and deletes the old one unless it is persistent.
        return Utils.getSHA1(info.describeContents().toByteArray(StandardCharsets.UTF_8))
    }

    companion object {
        /**
         * Android O is the first version with notification channels.
         */
        const val SDK_MIN = Build.VERSION_CODES.O
    }
}
