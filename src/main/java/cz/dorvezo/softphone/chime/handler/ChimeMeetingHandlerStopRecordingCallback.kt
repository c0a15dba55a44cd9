/*
 * Adapts a MeetingHandlerCallback so that a stop-recording event hands its StatusInfo straight to
 * a function supplied by the caller.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class ChimeMeetingHandlerStopRecordingCallback(
    private val function: (info: StatusInfo) -> Unit
) : MeetingHandlerCallback {

    override fun onStopRecording(info: StatusInfo) {
        function(info)
    }
}
