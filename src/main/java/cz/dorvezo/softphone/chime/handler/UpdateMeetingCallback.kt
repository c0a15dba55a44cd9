/*
 * Turns a success function and the details of an update request into a MeetingHandlerCallback. A
 * successful update status hands the returned room to the function. A failed one goes through the
 * shared handler's error callback instead.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class UpdateMeetingCallback(
    internal val handler: ChimeMeetingHandler,
    private val function: (ChimeMeetingRoom) -> Unit,
    internal val meetingId: Long,
    internal val fieldChanges: Array<FieldChange>,
    internal val errorResId: Int,
    internal val error: (StatusInfo) -> Unit
) :
    MeetingHandlerCallback {

    override fun onUpdateMeeting(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        if (info.success) {
            function.invoke(meetingRoom)
        } else {
            // Replaces the handler's stored error callback with one built from this callback and
            // the failed status, then invokes that new callback.
            handler.updateMeetingError = UpdateMeetingErrorCallback(this, info)
            handler.updateMeetingError.invoke(info)
        }
    }
}
