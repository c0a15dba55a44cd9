package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.role.UserRole

/**
 * An owner's or moderator's actions on the meeting's attendees: mute and turning a camera off go
 * to the attendees' apps as control messages, removing and (un)making a moderator go through the
 * meeting service. For anyone else each action fails with an empty status (the caller's own
 * message); a failure of the service comes with the service's message.
 */
class ModeratorControlsHandler(
    private val meetingController: MeetingController,
    private val onError: (StatusInfo) -> Unit,
    private val progress: (Boolean) -> Unit
) {
    private val meetingHandler = ChimeMeetingHandler.getInstance()

    /**
     * Sent as a control message to the attendee's app, not through the service.
     */
    fun mute(attendeeId: String) = moderate { meetingController.dataMessageHandler.sendMuteMessage(attendeeId) }

    /**
     * A null attendee mutes everyone.
     */
    fun muteAll() = moderate { meetingController.dataMessageHandler.sendMuteMessage(null) }

    fun disableCamera(attendeeId: String) = moderate { meetingController.dataMessageHandler.sendDisableCameraMessage(attendeeId) }

    fun kickAttendee(attendeeId: String) = moderate {
        // Only success ends the progress here. On failure onError is called alone, so the error
        // handler must end it.
        progress(true)
        meetingHandler.kickAttendee(meetingController.meetingId, attendeeId) { info ->
            if (info.success) progress(false) else onError(info)
        }
    }

    fun assignModerator(meetingRoom: ChimeMeetingRoom?, attendeeId: String) = changeRole(meetingRoom, attendeeId, UserRole.MODERATOR)

    fun unAssignModerator(meetingRoom: ChimeMeetingRoom?, attendeeId: String) = changeRole(meetingRoom, attendeeId, UserRole.ATTENDEE)

    private fun changeRole(meetingRoom: ChimeMeetingRoom?, attendeeId: String, role: UserRole) = moderate {
        progress(true)
        // The room given, else the controller's current meeting.
        val meetingId = meetingRoom?.id ?: meetingController.meetingId
        meetingHandler.assignModerator(meetingId, attendeeId, role == UserRole.MODERATOR) { _, info ->
            if (info.success) {
                progress(false)
                meetingController.updateAttendeeRole(attendeeId, role)
                meetingController.dataMessageHandler.sendRoleChangedMessage(attendeeId, role)
            } else {
                onError(info)
            }
        }
    }

    private fun moderate(action: () -> Unit) {
        // A failure with an empty status: the caller shows its own message.
        if (meetingController.isCurrentUserOwnerOrModerator()) action() else onError(StatusInfo(false))
    }
}
