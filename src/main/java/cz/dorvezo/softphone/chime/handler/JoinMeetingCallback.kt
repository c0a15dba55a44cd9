/*
 * Wraps a lambda as a MeetingHandlerCallback so join-meeting results reach the caller without a
 * full interface implementation, and being internal, only this module can construct it.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

// Forwards only onJoinMeeting; every other callback keeps the interface default.
internal class JoinMeetingCallback(
    private val function: (
        meetingInfo: ChimeJoinMeetingInfo?,
        meetingRoom: ChimeMeetingRoom,
        meetingAttendees: Array<ChimeMeetingAttendee>,
        statusInfo: StatusInfo
    ) -> Unit
) : MeetingHandlerCallback {

    /**
     * Only meetingInfo is nullable, so the supplied lambda must handle a missing join info itself.
     */
    override fun onJoinMeeting(
        meetingInfo: ChimeJoinMeetingInfo?,
        meetingRoom: ChimeMeetingRoom,
        meetingAttendees: Array<ChimeMeetingAttendee>,
        statusInfo: StatusInfo
    ) {
        // Arguments are forwarded unchanged and synchronously, so any exception thrown by the
        // lambda propagates to whoever called onJoinMeeting.
        function.invoke(meetingInfo, meetingRoom, meetingAttendees, statusInfo)
    }
}
