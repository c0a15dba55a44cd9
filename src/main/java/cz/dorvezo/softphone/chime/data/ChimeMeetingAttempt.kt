package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * One of the user's attempts to join a meeting: the meeting, when (ms since the epoch) and whether
 * the user got in.
 */
@JNI
data class ChimeMeetingAttempt @JNI constructor(
    val meetingId: Long,
    val meetingName: String,
    val date: Long,
    val joined: Boolean,
)
