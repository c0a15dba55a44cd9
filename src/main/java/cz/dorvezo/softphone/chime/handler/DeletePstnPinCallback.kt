/*
 * Wraps a lambda as a MeetingHandlerCallback that forwards each PSTN PIN deletion result, with its
 * room and status, to it.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class DeletePstnPinCallback(
    private val onDeletePstnPin: (meetingRoom: ChimeMeetingRoom, info: StatusInfo) -> Unit,
) : MeetingHandlerCallback {
    override fun onDeletePstnPin(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        // This calls the same-named constructor property, not this method, so there is no
        // recursion.
        onDeletePstnPin.invoke(meetingRoom, info)
    }
}
