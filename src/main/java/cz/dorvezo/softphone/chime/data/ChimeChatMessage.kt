package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * A chat message of a meeting: who sent it (the attendee), when (ms since the epoch) and whether
 * the user sent it.
 */
@JNI
data class ChimeChatMessage @JNI constructor(
    val messageId: String,
    val attendeeId: String,
    val content: String,
    val timestamp: Long,
    val mine: Boolean,
)
