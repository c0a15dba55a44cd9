/*
 * Adapts a plain function into a MeetingHandlerCallback, passing each meeting-termination status
 * straight to that function.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class TerminateMeetingCallback(private val function: (StatusInfo) -> Unit) :
    MeetingHandlerCallback {

    override fun onTerminateMeeting(statusInfo: StatusInfo) {
        function.invoke(statusInfo)
    }
}
