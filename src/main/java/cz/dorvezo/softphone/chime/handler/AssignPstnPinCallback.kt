/*
 * Wraps one lambda as a MeetingHandlerCallback whose only overridden event is PSTN PIN assignment.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class AssignPstnPinCallback(
    private val function: (ChimeMeetingRoom, StatusInfo) -> Unit
) : MeetingHandlerCallback {
    /**
     * Forwards both arguments to the stored lambda unchanged and returns nothing.
     */
    override fun onAssignPstnPin(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        function(meetingRoom, info)
    }
}
