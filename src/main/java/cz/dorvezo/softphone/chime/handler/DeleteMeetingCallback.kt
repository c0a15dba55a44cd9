/*
 * Wraps a lambda as a MeetingHandlerCallback that gets only the status info when a meeting is
 * deleted.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class DeleteMeetingCallback(private val function: (StatusInfo) -> Unit) : MeetingHandlerCallback {
    override fun onDeleteMeeting(info: StatusInfo) {
        function(info)
    }
}
