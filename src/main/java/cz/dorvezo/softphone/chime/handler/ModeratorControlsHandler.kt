package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo

/**
 * A moderator's actions on the attendees. Issue 14 (participants and moderator controls) joins
 * them to the meeting service and the session; until then they do nothing.
 */
@Suppress("UNUSED_PARAMETER")
class ModeratorControlsHandler(
    private val meetingController: MeetingController,
    private val onError: (StatusInfo) -> Unit,
    private val progress: (Boolean) -> Unit
) {
    fun mute(attendeeId: String) {
    }

    fun muteAll() {
    }

    fun disableCamera(attendeeId: String) {
    }

    fun kickAttendee(attendeeId: String) {
    }

    fun assignModerator(meetingRoom: ChimeMeetingRoom?, attendeeId: String) {
    }

    fun unAssignModerator(meetingRoom: ChimeMeetingRoom?, attendeeId: String) {
    }
}
