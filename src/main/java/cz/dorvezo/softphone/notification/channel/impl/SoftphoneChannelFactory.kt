/*
 * Builds the ChannelInfo descriptions for the softphone's notification channels. Each factory call
 * returns a new ChannelInfo with a localized name from string resources and a NotificationManager
 * importance level, so callers can change it freely. The message, silent message, info, missed
 * call, push and voicemail channels also get lights, badge and vibration through
 * addBadgeLightsVibration. The incoming-call and in-progress channels leave those flags at
 * ChannelInfo's defaults. Only message sets a sound, which comes from the caller.
 */
package cz.dorvezo.softphone.notification.channel.impl

import android.app.NotificationManager
import android.net.Uri
import androidx.annotation.Keep
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.notification.channel.ChannelInfo

@Keep
open class SoftphoneChannelFactory {

    companion object {

        @JvmStatic
        fun message(soundUri: Uri?) = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_messages)
            it.importance = NotificationManager.IMPORTANCE_DEFAULT
            // The caller's URI is stored as given, including null.
            it.sound = soundUri
            addBadgeLightsVibration(it)
        }

        @JvmStatic
        fun silentMessage() = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_messages)
            it.importance = NotificationManager.IMPORTANCE_LOW
            addBadgeLightsVibration(it)
        }

        @JvmStatic
        fun info() = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_info)
            it.importance = NotificationManager.IMPORTANCE_DEFAULT
            addBadgeLightsVibration(it)
        }

        @JvmStatic
        fun callIncoming() = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_calls_incoming)
            it.importance = NotificationManager.IMPORTANCE_HIGH
        }

        @JvmStatic
        fun callInProgress() = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_call_in_progress)
            it.importance = NotificationManager.IMPORTANCE_DEFAULT
        }

        @JvmStatic
        fun callMissed() = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_missed_calls)
            it.importance = NotificationManager.IMPORTANCE_DEFAULT
            addBadgeLightsVibration(it)
        }

        @JvmStatic
        fun callPush()  = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_push)
            it.importance = NotificationManager.IMPORTANCE_HIGH
            addBadgeLightsVibration(it)
        }

        @JvmStatic
        fun voiceMail()  = ChannelInfo().also {
            it.name = AndroidUtil.getString(R.string.channel_voicemails)
            it.importance = NotificationManager.IMPORTANCE_DEFAULT
            addBadgeLightsVibration(it)
        }

        @JvmStatic
        fun addBadgeLightsVibration(info: ChannelInfo) {
            info.useLights = true
            info.showBadge = true
            info.useVibration = true
        }

    }
}
