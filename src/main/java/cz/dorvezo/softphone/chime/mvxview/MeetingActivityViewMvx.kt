/*
 * Defines the contract between a meeting screen's view and its controller. The view reports user
 * actions to Listener instances: media and audio toggles, meeting and screen-sharing locks,
 * recording, orientation changes and attendee list scrolling. The controller pushes state back
 * through the update methods. ActiveSpeakerData groups the active, previous and pinned speakers
 * with the local attendee so one call can refresh the speaker view.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.interfaces.ContextMenuListener
import cz.dorvezo.softphone.chime.utils.ViewType

interface MeetingActivityViewMvx: ObservableViewMvx<MeetingActivityViewMvx.Listener> {

    companion object {
        const val VIEW_TYPE = "view_type"
    }

    interface Listener: ContextMenuListener {
        fun onVideoClicked()
        fun onInfoClicked()
        fun onEndMeetingClicked()
        fun onMicClicked()
        fun onChatClicked()
        fun onGroupClicked()
        fun onSwitchCameraClicked()
        fun onShareMeetingClicked()
        fun onRecordMeetingClicked()
        fun onScreenShareClick()
        fun onLockMeetingClicked()
        fun onUnlockMeetingClicked()
        fun onSwitchAudioClicked()
        fun onUpdateScreenOrientation(portraitMode: Boolean)
        fun onAttendeesViewTypeChanged()
        fun onAttendeesScrollState(viewType: ViewType, newState: Int)
        fun onEnableVoiceFocusClicked()
        fun onLockScreenSharingClicked()
        fun onUnlockScreenSharingClicked()
    }

    fun refreshAttendees(attendees: Collection<RosterAttendee>)
    fun updateAttendee(attendee: RosterAttendee)
    fun updateMicIcon(inputMuted: Boolean)
    fun updateAudioRouteText(audioDeviceType: String)
    fun updateRecordingState(recordingEnabled: Boolean)
    /**
     * recordingEnabled is false when callers pass only the first argument.
     */
    fun updateRecordingStartedByMe(recordingStartedByMe: Boolean,
                                   recordingEnabled: Boolean = false)
    fun updateActiveSpeakerView(activeSpeakerData: ActiveSpeakerData)
    fun getCurrentViewType(): ViewType
    /**
     * showRunning defaults to false, so callers that omit it get the plain menu state for the
     * given moderator and lock flags.
     */
    fun updateLockMeetingMenu(isModerator: Boolean, locked: Boolean,
                              showRunning: Boolean = false)
    /**
     * Same defaulting rule as updateLockMeetingMenu, applied to the screen-sharing lock menu.
     */
    fun updateLockScreenSharingMenu(isModerator: Boolean, locked: Boolean,
                                    showRunning: Boolean = false)
    fun onVideoStarted(videoStarted: Boolean)
    fun enableVoiceFocusMenu(isEnabled: Boolean)
    fun progressDialog(isView: Boolean)
    fun shouldHideContextMenu(): Boolean
    fun updateAttendeeVideos()
    /**
     * The three speaker slots may each be null when nobody fills that role, but the local attendee
     * is always required. The has* methods are plain null checks on those slots.
     */
    class ActiveSpeakerData(
        val activeSpeaker: RosterAttendee?,
        val previousSpeaker: RosterAttendee?,
        val pinnedAttendee: RosterAttendee?,
        private var selfAttendee: RosterAttendee
    ) {
        // selfAttendee is private, so this getter is the only way to read it from outside the
        // class.
        fun getSelfAttendee(): RosterAttendee {
            return selfAttendee
        }

        fun hasActiveSpeaker(): Boolean {
            return activeSpeaker != null
        }

        fun hasPreviousSpeaker(): Boolean {
            return previousSpeaker != null
        }

        fun hasPinnedAttendee(): Boolean {
            return pinnedAttendee != null
        }

    }
}
