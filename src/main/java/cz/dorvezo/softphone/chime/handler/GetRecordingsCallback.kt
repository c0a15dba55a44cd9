/*
 * Adapts a plain Kotlin function to the MeetingHandlerCallback interface, so a caller can supply a
 * lambda wherever a handler for recording-list results is expected.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeRecording
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

// Forwards only onGetRecordings; every other callback keeps the interface default.
class GetRecordingsCallback(
    private val function: (
        recordings: Array<ChimeRecording>,
        pageInfo: PageInfo,
        info: StatusInfo
    ) -> Unit
) : MeetingHandlerCallback {

    override fun onGetRecordings(recordings: Array<ChimeRecording>, pageInfo: PageInfo, info: StatusInfo) {
        // The three arguments pass through unchanged and in order, and the lambda runs
        // synchronously on the thread that delivers the callback.
        function.invoke(recordings, pageInfo, info)
    }
}
