/*
 * Adapts a MeetingHandlerCallback so that a start-recording event is forwarded to a function
 * supplied by the caller, passing along the status, the recording state and its creator.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.RecordingStatus
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class ChimeMeetingHandlerStartRecordingCallback(
    private val function: (
        info: StatusInfo,
        recordingStatus: RecordingStatus,
        createdBy: String
    ) -> Unit
) : MeetingHandlerCallback {

    override fun onStartRecording(
        info: StatusInfo,
        recordingStatus: RecordingStatus,
        createdBy: String
    ) {
        // The three arguments pass through unchanged and in the same order.
        function(info, recordingStatus, createdBy)
    }
}
