/*
 * Holds the settings of one notification channel as a mutable data class. By default it has no
 * name, default importance, public lock screen visibility, and no lights, vibration, badge or
 * sound.
 */
package cz.dorvezo.softphone.notification.channel

import android.app.Notification
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import android.app.NotificationManager.IMPORTANCE_MAX
import android.app.NotificationManager.IMPORTANCE_MIN
import android.app.NotificationManager.IMPORTANCE_NONE
import android.net.Uri
import androidx.annotation.IntDef

data class ChannelInfo(
    var name: String? = null,
    @property:Importance var importance: Int = NotificationManager.IMPORTANCE_DEFAULT,
    @property:Visibility var lockScreenVisibility: Int = Notification.VISIBILITY_PUBLIC,
    var useLights: Boolean = false,
    var useVibration: Boolean = false,
    var showBadge: Boolean = false,
    var sound: Uri? = null
) {
    /**
     * Joins every field into one string, with sound placed before the flags, and ChannelManager
     * hashes it into the channel id. A null name gives the text "null", so any field change gives
     * a different string.
     */
    fun describeContents(): String {
        return name.toString() + importance + lockScreenVisibility + sound + useLights + useVibration + showBadge
    }

    /**
     * These source-only IntDef annotations limit the annotated properties to the listed platform
     * constants for lint checks. They have no effect at runtime.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @IntDef(
        IMPORTANCE_NONE,
        IMPORTANCE_MIN,
        IMPORTANCE_LOW,
        IMPORTANCE_DEFAULT,
        IMPORTANCE_HIGH,
        IMPORTANCE_MAX
    )
    annotation class Importance


    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @IntDef(
        Notification.VISIBILITY_PUBLIC,
        Notification.VISIBILITY_PRIVATE,
        Notification.VISIBILITY_SECRET
    )
    annotation class Visibility
}
