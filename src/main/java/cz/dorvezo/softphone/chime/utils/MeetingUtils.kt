package cz.dorvezo.softphone.chime.utils

import android.content.Context
import android.widget.Toast
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom

/**
 * Tells the user who ended the meeting for everyone: messageResId formats the name and the
 * role (owner, or moderator when terminatedByModerator).
 */
@Suppress("UNUSED_PARAMETER")
fun Context.showMeetingTerminateReason(name: String, role: String, terminatedByModerator: Boolean, messageResId: Int) {
    // The role text comes from terminatedByModerator, and the toast stays long.
    val roleText = getString(if (terminatedByModerator) R.string.chime_role_moderator else R.string.chime_role_owner)
    Toast.makeText(this, getString(messageResId, name, roleText), Toast.LENGTH_LONG).show()
}

/** The audio route's name as the meeting screen shows it; empty for no route. */
fun MediaDevice?.getAudioDeviceName(): String = when (this?.type) {
    // No device shows as an empty route.
    null -> ""
    MediaDeviceType.AUDIO_BUILTIN_SPEAKER -> AndroidUtil.getString(R.string.chime_audio_route_speaker)
    MediaDeviceType.AUDIO_HANDSET -> AndroidUtil.getString(R.string.chime_audio_route_handset)
    MediaDeviceType.AUDIO_WIRED_HEADSET -> AndroidUtil.getString(R.string.chime_audio_route_headset)
    else -> label
}

/**
 * Whether the gallery shows the video tile at this position across the whole width: a single
 * video does, and of an odd number of videos the first does, so the rest pair up.
 */
fun showLargeViewAtPosition(activeVideoCount: Int, position: Int): Boolean =
    position == 0 && activeVideoCount % 2 == 1

/** The room's details to share: its name, id, password and dial-in numbers. */
fun ChimeMeetingRoom.getAggregatedMeetingInfo(): String = buildString {
    // The name and id always appear; the other lines only when they have a value.
    append(name).append('\n')
    append(AndroidUtil.getString(R.string.chime_meeting_info_id, id.toString()))
    if (password.isNotEmpty()) {
        append('\n').append(AndroidUtil.getString(R.string.chime_meeting_info_password, password))
    }
    if (pstnPhoneNumbers.isNotEmpty()) {
        append('\n').append(AndroidUtil.getString(R.string.chime_meeting_info_dial_in, pstnPhoneNumbers.joinToString(", ")))
        // A PIN of zero means none, and a PIN is listed only with dial-in numbers.
        if (pstnPin != 0L) {
            append('\n').append(AndroidUtil.getString(R.string.chime_meeting_info_pin, pstnPin.toString()))
        }
    }
}
