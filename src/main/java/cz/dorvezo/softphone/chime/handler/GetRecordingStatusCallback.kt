/*
 * Forwards a recording-status result from the meeting handler to a single lambda without changing
 * it.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.RecordingStatus
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class GetRecordingStatusCallback(
    private val callback: (info: StatusInfo, recordingStatus: RecordingStatus, createdBy: String) -> Unit
) : MeetingHandlerCallback {
    override fun onGetRecordingStatus(
        info: StatusInfo,
        recordingStatus: RecordingStatus,
        createdBy: String
    ) {
        // No success check happens here, so info goes through even on failure and the lambda has
        // to handle that case itself.
        callback(info, recordingStatus, createdBy)
    }
}
