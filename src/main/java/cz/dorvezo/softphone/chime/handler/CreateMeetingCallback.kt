/*
 * Adapts a lambda into a MeetingHandlerCallback by forwarding each created meeting room and its
 * status info to it.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class CreateMeetingCallback(private val function: (ChimeMeetingRoom, StatusInfo) -> Unit) :
    MeetingHandlerCallback {
    override fun onCreateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        // The lambda runs directly, on whatever thread calls onCreateMeeting.
        function(meetingRoom, info)
    }
}
