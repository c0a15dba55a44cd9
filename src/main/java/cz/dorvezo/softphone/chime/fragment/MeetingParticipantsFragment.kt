/*
 * Shows a meeting's participants in a bottom sheet and turns taps on each participant into
 * moderator actions. The shared MeetingController supplies the participant list, video tile states
 * and current room, and the sheet redraws whenever attendees or video tiles change. Each moderator
 * tap goes through ModeratorControlsHandler. Failures from those actions come back to onError,
 * which shows a toast. When the sheet's view is torn down, the parent OnDismissListener is told.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ModeratorControlsHandler
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.OnDismissListener
import cz.dorvezo.softphone.chime.mvxview.MeetingParticipantsFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingParticipantsFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.controller.AttendeesUpdateInfo

class MeetingParticipantsFragment : BottomSheetDialogFragment(), MeetingParticipantsFragmentViewMvx.Listener,
    ClientFragment<OnDismissListener> {

    companion object {
        const val TAG = "MeetingParticipantsFragment"
    }

    private lateinit var meetingParticipantsFragmentViewMvx: MeetingParticipantsFragmentViewMvx

    private val meetingController = MeetingController.getInstance()
    /**
     * Read once, when the fragment is built, from the controller's current value, so it may be
     * null. The observer in onCreateView keeps it current after that.
     */
    private var meetingRoom: ChimeMeetingRoom? = meetingController.meetingRoom.value
    private lateinit var moderatorControlsHandler: ModeratorControlsHandler

    override fun getParentInterface(): OnDismissListener? {
        return getParentInterface(OnDismissListener::class.java, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate so the handler exists before any listener callback from the view can
        // reach it; errors go to a toast and progress to the no-op callback below.
        moderatorControlsHandler =
            ModeratorControlsHandler(
                meetingController,
                ::onError,
                ::progressDialog
            )
        // Set on the host activity, so it locks the orientation of the whole screen and not just
        // the sheet.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ChimeBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        meetingParticipantsFragmentViewMvx = MeetingParticipantsFragmentViewMvxImpl(
            inflater,
            container,
            videoTileStates = meetingController.videoTilesStates,
            isPersonal = meetingRoom?.personal ?: false
        )
        meetingParticipantsFragmentViewMvx.registerListener(this)
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are registered again for each new view.
        meetingController.changedAttendees.observe(viewLifecycleOwner) {
            refreshData(it)
        }
        meetingController.changedVideoTiles.observe(viewLifecycleOwner) {
            refreshData(it)
        }
        meetingController.meetingRoom.observe(viewLifecycleOwner) { chimeMeetingRoom ->
            meetingRoom = chimeMeetingRoom
        }
        return meetingParticipantsFragmentViewMvx.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the view is destroyed, so the parent hears of the close both through
        // onCancelClicked's dismiss() and through other ways the sheet goes away.
        getParentInterface()?.onDismiss()
    }

    private fun refreshData(attendeesUpdate: AttendeesUpdateInfo) {
        // Whatever the update carries, the whole list is read again from getParticipantList() and
        // handed to the view.
        meetingParticipantsFragmentViewMvx.refreshData(meetingController.getParticipantList())
    }

    override fun onCancelClicked() {
        dismiss()
    }

    override fun onMuteAllClicked() {
        moderatorControlsHandler.muteAll()
    }

    override fun onMicClicked(attendeeId: String) {
        moderatorControlsHandler.mute(attendeeId)
    }

    override fun onVideoClicked(attendeeId: String) {
        moderatorControlsHandler.disableCamera(attendeeId)
    }

    override fun onKickAttendeeClicked(attendeeId: String) {
        moderatorControlsHandler.kickAttendee(attendeeId)
    }

    override fun onMakeModeratorClicked(attendeeId: String) {
        // Passes the latest observed room, which is still null if the controller has not yet
        // emitted one.
        moderatorControlsHandler.assignModerator(
            meetingRoom,
            attendeeId
        )
    }

    override fun onRevokeModeratorClicked(attendeeId: String) {
        moderatorControlsHandler.unAssignModerator(meetingRoom, attendeeId)
    }

    private fun onError(statusInfo: StatusInfo) {
        // Clears any progress state before a failure is shown, as the meeting screen shows it.
        progressDialog(false)
        // Only failures are shown. An empty message falls back to the generic moderator-access
        // error string.
        if (!statusInfo.success) {
            AndroidUtil.toast(true, statusInfo.message.ifEmpty { AndroidUtil.getString(R.string.chime_meeting_moderator_access_error) })
        }
    }

    private fun progressDialog(show: Boolean) {
        // No progress indicator is shown
    }
}
