/*
 * Immutable roster entry for one meeting attendee, combining identity, role and live audio state.
 * Only the IDs, name, role and isSelf must be given; the rest default to not speaking, high signal
 * and unflagged.
 */
package cz.dorvezo.softphone.chime.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel
import cz.dorvezo.softphone.chime.role.UserRole

data class RosterAttendee(
    val attendeeId: String,
    val attendeeName: String,
    val userId: String,
    val role: UserRole,
    val volumeLevel: VolumeLevel = VolumeLevel.NotSpeaking,
    val signalStrength: SignalStrength = SignalStrength.High,
    val isActiveSpeaker: Boolean = false,
    val isMuted: Boolean = false,
    val isSelf: Boolean,
    val isPinned: Boolean = false,
    val isWeb: Boolean = false
)
