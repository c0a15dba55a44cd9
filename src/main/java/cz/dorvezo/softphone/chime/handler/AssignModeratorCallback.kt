/*
 * Adapts one lambda into a MeetingHandlerCallback whose only overridden event is moderator
 * assignment.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class AssignModeratorCallback(
    private val function: (ChimeMeetingRoom, StatusInfo) -> Unit
) : MeetingHandlerCallback {
    /**
     * Passes the room and status to the stored lambda unchanged and returns nothing.
     */
    override fun onAssignModerator(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        function(meetingRoom, info)
    }
}
