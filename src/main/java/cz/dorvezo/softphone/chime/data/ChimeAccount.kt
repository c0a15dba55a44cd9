package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * The user's meetings account.
 */
@JNI
data class ChimeAccount @JNI constructor(
    val id: String,
    val version: Long,
    val cloudUsername: String,
    val displayName: String,
    val joinAsMuted: Boolean,
)
