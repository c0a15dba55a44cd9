/*
 * Operation result built from native code; defaults carry no error details.
 */
package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

data class StatusInfo @JNI constructor (
    val success: Boolean,
    val errorCode: String = "0",
    val message: String = "",
    val reason: FailureReason = FailureReason.None
)
