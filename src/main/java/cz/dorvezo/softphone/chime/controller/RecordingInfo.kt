package cz.dorvezo.softphone.chime.controller

import cz.dorvezo.softphone.chime.data.RecordingStatus

/**
 * The meeting's recording: its status and who started it (a user id), and whether that is the
 * user of this app.
 */
class RecordingInfo(
    val status: RecordingStatus,
    val createdBy: String? = null,
    private val byCurrentUser: Boolean = false
) {
    fun isCurrentUser() = byCurrentUser

    /**
     * Starting counts as active too, so a recording shows as on before it actually runs.
     */
    fun isRecordingActive() = status == RecordingStatus.Starting || status == RecordingStatus.Running
}
