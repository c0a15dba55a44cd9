/*
 * Builds the meeting screen from a view binding and turns its clicks and menu picks into calls on
 * every registered listener, while the controller pushes state in through the
 * MeetingActivityViewMvx methods. Attendee data flows from refreshAttendees and updateAttendee
 * into a local snapshot, then into the attendee adapter and the featured speaker area. Every
 * attendee, video or speaker change ends in updateFeaturedView. Flags such as video, recording and
 * lock state are only cached here and read when the "More" popup is built. The view type is
 * restored from saved state before the adapter is first laid out, and it decides whether the
 * featured area shows at all.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingBinding
import cz.dorvezo.softphone.chime.adapter.AttendeeAdapter
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder
import cz.dorvezo.softphone.chime.data.RecordingStatus
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.interfaces.ContextMenuListener
import cz.dorvezo.softphone.chime.utils.ViewType
import cz.dorvezo.util.ViewUtil

/**
 * The meeting screen: the attendees in a gallery, or in the speaker view a featured attendee (the
 * pinned one, else the one sharing a screen, else the active speaker) over a strip of all; the
 * user's own controls below and the "More" menu. The view type survives recreation through the
 * saved state (MeetingActivityViewMvx.VIEW_TYPE).
 */
class MeetingActivityViewMvxImpl(
    inflater: LayoutInflater,
    savedState: Bundle?,
    container: ViewGroup?,
    private val viewBinder: MeetingController,
    personalMeeting: Boolean,
    private val activity: FragmentActivity
) : BaseObservableViewMvx<MeetingActivityViewMvx.Listener>(), MeetingActivityViewMvx, ContextMenuListener {

    /**
     * Inflated without attaching; the container only supplies layout params, and the root is
     * handed out as rootView.
     */
    private val binding = ChimeMeetingBinding.inflate(inflater, container, false)
    private val attendeeAdapter: AttendeeAdapter

    /**
     * Starts in the gallery; init overwrites it with a saved ViewType if the bundle holds one,
     * before applyViewType first runs.
     */
    private var viewType = ViewType.GALLERY_VIEW
    /**
     * This view's own snapshot, used for the participant count and for picking the featured
     * attendee; a refresh replaces it whole.
     */
    private var attendees: Collection<RosterAttendee> = emptyList()
    /**
     * The last pinned and active-speaker data pushed in; while it is null, the featured choice can
     * only come from the attendee list.
     */
    private var activeSpeakerData: MeetingActivityViewMvx.ActiveSpeakerData? = null

    /**
     * These flags only cache what the controller last pushed; nothing in this class reads them
     * except showMenu, each time the popup opens.
     */
    private var videoStarted = false
    private var voiceFocusEnabled = false
    private var recordingEnabled = false
    private var recordingStartedByMe = false
    private var recordingRunning = false
    private var lockAllowed = false
    private var meetingLocked = false
    private var screenSharingLocked = false
    /**
     * Non-null only while the progress dialog is showing, which keeps a second dialog from
     * stacking on the first.
     */
    private var progressDialog: AlertDialog? = null

    init {
        rootView = binding.root
        (savedState?.getSerializable(MeetingActivityViewMvx.VIEW_TYPE) as? ViewType)?.let { viewType = it }

        // The adapter gets this view as its ContextMenuListener, so tile menu actions come back
        // through the forwarding methods at the end of the class.
        attendeeAdapter = AttendeeAdapter(viewBinder, activity, this, personalMeeting)
        binding.attendeesView.adapter = attendeeAdapter
        binding.attendeesView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Passes the view type current at scroll time together with the RecyclerView
                // scroll state constant.
                listeners.forEach { it.onAttendeesScrollState(viewType, newState) }
            }
        })
        // Called directly rather than through setViewType: the restored type equals viewType, so
        // setViewType would return early, and it would also notify listeners during construction.
        applyViewType()

        binding.audioRouteView.setOnClickListener { listeners.forEach { it.onSwitchAudioClicked() } }
        binding.micButton.setOnClickListener { listeners.forEach { it.onMicClicked() } }
        binding.videoButton.setOnClickListener { listeners.forEach { it.onVideoClicked() } }
        binding.participantsButton.setOnClickListener { listeners.forEach { it.onGroupClicked() } }
        binding.chatButton.setOnClickListener { listeners.forEach { it.onChatClicked() } }
        binding.moreButton.setOnClickListener { showMenu() }
        binding.endButton.setOnClickListener { listeners.forEach { it.onEndMeetingClicked() } }
        // Paints a starting state until the controller pushes real values: zero participants for
        // the empty list, the mic shown unmuted and the video shown off.
        updateParticipantsCount()
        updateMicIcon(false)
        onVideoStarted(false)
    }

    // --- the attendees -------------------------------------------------------------------------

    override fun refreshAttendees(attendees: Collection<RosterAttendee>) {
        // toList copies the collection, so updateAttendee's map and the count work on this view's
        // own list rather than the caller's.
        this.attendees = attendees.toList()
        // The title comes from the controller's current meeting room and is empty while that value
        // is null.
        binding.meetingTitleView.text = viewBinder.meetingRoom.value?.name ?: ""
        attendeeAdapter.refreshData(this.attendees)
        updateParticipantsCount()
        // Recomputed last, because the pinned or speaking attendee may have left or joined.
        updateFeaturedView()
    }

    override fun updateAttendee(attendee: RosterAttendee) {
        // Replaces the entry with the same attendeeId. If none matches, the snapshot stays
        // unchanged, yet the adapter is still asked to update the item.
        attendees = attendees.map { if (it.attendeeId == attendee.attendeeId) attendee else it }
        attendeeAdapter.updateItem(attendee)
        updateFeaturedView()
    }

    /**
     * A change in videos can change who shares content and whose video the featured area can show,
     * so that area is refreshed too.
     */
    override fun updateAttendeeVideos() {
        attendeeAdapter.updateVideos()
        updateFeaturedView()
    }

    override fun updateActiveSpeakerView(activeSpeakerData: MeetingActivityViewMvx.ActiveSpeakerData) {
        this.activeSpeakerData = activeSpeakerData
        updateFeaturedView()
    }

    override fun shouldHideContextMenu() = attendeeAdapter.shouldHideContextMenu()

    override fun getCurrentViewType() = viewType

    private fun setViewType(type: ViewType) {
        // The early return keeps a repeated pick of the same type from relaying out the screen and
        // from notifying listeners.
        if (type == viewType) return
        viewType = type
        applyViewType()
        listeners.forEach {
            it.onAttendeesViewTypeChanged()
            // Passes true only for the speaker view while at least one content video is active.
            // For example, switching to the speaker view with one active content video passes
            // true, and switching back to the gallery passes false.
            it.onUpdateScreenOrientation(
                type == ViewType.SPEAKER_VIEW && viewBinder.getActiveVideoCount(MeetingViewBinder.VideoPriority.CONTENT) > 0
            )
        }
    }

    private fun applyViewType() {
        attendeeAdapter.switchViewType(viewType)
        val speaker = viewType == ViewType.SPEAKER_VIEW
        binding.speakerFeaturedView.visibility = if (speaker) View.VISIBLE else View.GONE
        // The cast requires the list's parent to be a LinearLayout. In the speaker view the strip
        // wraps its content with no weight under the featured area; in the gallery it gets height
        // 0 and weight 1, so it fills the remaining space.
        binding.attendeesView.layoutParams = (binding.attendeesView.layoutParams as LinearLayout.LayoutParams).apply {
            height = if (speaker) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            weight = if (speaker) 0f else 1f
        }
        // Also clears the adapter's only-active-speaker mode when leaving the speaker view, since
        // updateFeaturedView sets that flag before its gallery return.
        updateFeaturedView()
    }

    /** The speaker view's featured attendee: pinned, else sharing a screen, else speaking. */
    private fun featuredAttendee(): RosterAttendee? {
        // Example: with nobody pinned, B sharing a screen and C speaking, B is featured; once B
        // stops sharing, C is. With no speaker data, the first attendee who is not self is chosen,
        // and null comes back when there is no one else.
        val data = activeSpeakerData
        val self = data?.getSelfAttendee()
        return data?.pinnedAttendee
            ?: attendees.firstOrNull { viewBinder.findActiveVideo(it.attendeeId, MeetingViewBinder.VideoPriority.CONTENT) != null }
            ?: data?.activeSpeaker
            ?: attendees.firstOrNull { !it.isSelf }
            ?: self
    }

    private fun updateFeaturedView() {
        // Only content videos count, so camera videos alone never put the strip into
        // only-active-speaker mode.
        val contentShown = viewBinder.getActiveVideoCount(MeetingViewBinder.VideoPriority.CONTENT) > 0
        // While a screen is shared in the speaker view, the strip keeps only the active speaker.
        attendeeAdapter.showOnlyActiveSpeaker(viewType == ViewType.SPEAKER_VIEW && contentShown)
        // The adapter flag above is set in both view types, so this return has to stay below it.
        if (viewType != ViewType.SPEAKER_VIEW) return
        val featured = featuredAttendee()
        binding.speakerNameView.text = featured?.attendeeName ?: ""
        // If the featured attendee has no active video, the video view is hidden and only the name
        // remains; with no featured attendee, the name is empty too.
        val video = featured?.let { viewBinder.findActiveVideo(it.attendeeId) }
        if (video != null) {
            viewBinder.bindView(binding.speakerVideoView, video)
            binding.speakerVideoView.visibility = View.VISIBLE
            // The accessibility text tells a shared screen apart from a camera video.
            binding.speakerVideoView.contentDescription = activity.getString(
                if (video.isContent()) R.string.chime_screen_share_cd else R.string.chime_video_view_cd)
        } else {
            binding.speakerVideoView.visibility = View.GONE
        }
    }

    /** The name of the attendee the speaker view features, null in the gallery. */
    fun getFeaturedAttendee(): RosterAttendee? = if (viewType == ViewType.SPEAKER_VIEW) featuredAttendee() else null

    private fun updateParticipantsCount() {
        // Counts the snapshot as given, so it includes self whenever the controller's list does.
        binding.participantsButton.text = activity.getString(R.string.chime_meeting_participants, attendees.size)
    }

    // --- the own controls ----------------------------------------------------------------------

    override fun updateMicIcon(inputMuted: Boolean) {
        // The label names the action and the icon names the state: while muted, the button reads
        // "unmute" and shows the muted mic.
        binding.micButton.text = activity.getString(if (inputMuted) R.string.chime_meeting_unmute else R.string.lbl_mute)
        binding.micButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, if (inputMuted) R.drawable.ic_mic_muted_chime else R.drawable.ic_mic_unmute_chime, 0, 0)
        // The tag holds the same drawable id as the icon, so the current state can be read back
        // from the view.
        binding.micButton.tag = if (inputMuted) R.drawable.ic_mic_muted_chime else R.drawable.ic_mic_unmute_chime
    }

    override fun onVideoStarted(videoStarted: Boolean) {
        this.videoStarted = videoStarted
        binding.videoButton.text = activity.getString(
            if (videoStarted) R.string.chime_meeting_video_stop else R.string.chime_meeting_video_start)
        binding.videoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, if (videoStarted) R.drawable.ic_chime_video_on else R.drawable.ic_chime_video_off, 0, 0)
    }

    override fun updateAudioRouteText(audioDeviceType: String) {
        binding.audioRouteView.text = audioDeviceType
    }

    override fun enableVoiceFocusMenu(isEnabled: Boolean) {
        voiceFocusEnabled = isEnabled
    }

    /**
     * Resets to no running recording and hides the label; only recordingEnabled is kept, and it
     * decides whether the record item appears.
     */
    override fun updateRecordingState(recordingEnabled: Boolean) {
        this.recordingEnabled = recordingEnabled
        recordingRunning = false
        recordingStartedByMe = false
        binding.recordingView.visibility = View.GONE
    }

    override fun updateRecordingStartedByMe(recordingStartedByMe: Boolean, recordingEnabled: Boolean) {
        this.recordingStartedByMe = recordingStartedByMe
        // Any call marks a recording as running, so the menu then offers to stop it, while the
        // label shows Starting or Running according to the flag.
        recordingRunning = true
        // The meeting screen gives recordingEnabled for a recording that is starting.
        binding.recordingView.text = (if (recordingEnabled) RecordingStatus.Starting else RecordingStatus.Running).displayName()
        binding.recordingView.visibility = View.VISIBLE
    }

    override fun updateLockMeetingMenu(isModerator: Boolean, locked: Boolean, showRunning: Boolean) {
        // Both lock updates write lockAllowed, so whichever ran last decides whether both lock
        // items show; showRunning is not read here.
        lockAllowed = isModerator
        meetingLocked = locked
    }

    override fun updateLockScreenSharingMenu(isModerator: Boolean, locked: Boolean, showRunning: Boolean) {
        lockAllowed = isModerator
        screenSharingLocked = locked
    }

    override fun progressDialog(isView: Boolean) {
        if (isView) {
            // A show request while a dialog is up does nothing. Hiding dismisses and clears it, so
            // the next show builds a fresh one. It is not cancelable, so only
            // progressDialog(false) closes it.
            if (progressDialog == null) {
                progressDialog = ViewUtil.createProgressDialog(activity, activity.getString(R.string.chime_meeting_please_wait), null)
                    .setCancelable(false)
                    .show()
            }
        } else {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    private fun showMenu() {
        // Built fresh on each open, so the items always reflect the latest cached flags.
        val popup = PopupMenu(activity, binding.moreButton)
        popup.menuInflater.inflate(R.menu.chime_meeting_menu, popup.menu)
        popup.menu.apply {
            // The item names the other view type: the speaker view while in the gallery, and the
            // reverse.
            findItem(R.id.menu_view_type).setTitle(
                if (viewType == ViewType.GALLERY_VIEW) R.string.chime_meeting_speaker_view else R.string.chime_meeting_gallery_view)
            findItem(R.id.menu_switch_camera).isVisible = videoStarted
            findItem(R.id.menu_voice_focus).isChecked = voiceFocusEnabled
            findItem(R.id.menu_record_meeting).apply {
                // Visible when recording is allowed or when this user started the current
                // recording.
                isVisible = recordingEnabled || recordingStartedByMe
                setTitle(if (recordingRunning) R.string.chime_meeting_stop_recording else R.string.chime_meeting_record)
            }
            findItem(R.id.menu_lock_meeting).apply {
                isVisible = lockAllowed
                setTitle(if (meetingLocked) R.string.chime_meeting_unlock else R.string.chime_meeting_lock)
            }
            findItem(R.id.menu_lock_screen_sharing).apply {
                isVisible = lockAllowed
                setTitle(if (screenSharingLocked) R.string.chime_meeting_unlock_screen_sharing else R.string.chime_meeting_lock_screen_sharing)
            }
        }
        // The Boolean from onMenuItemClicked tells the popup whether the pick was handled.
        popup.setOnMenuItemClickListener { onMenuItemClicked(it.itemId) }
        popup.show()
    }

    /**
     * Each listed id returns true; any other id returns false and leaves the click unhandled.
     */
    private fun onMenuItemClicked(itemId: Int): Boolean {
        when (itemId) {
            R.id.menu_meeting_info -> listeners.forEach { it.onInfoClicked() }
            R.id.menu_share_meeting -> listeners.forEach { it.onShareMeetingClicked() }
            // Goes through setViewType, which relays out the screen and notifies listeners only on
            // a real change.
            R.id.menu_view_type -> setViewType(
                if (viewType == ViewType.GALLERY_VIEW) ViewType.SPEAKER_VIEW else ViewType.GALLERY_VIEW)
            R.id.menu_switch_camera -> listeners.forEach { it.onSwitchCameraClicked() }
            R.id.menu_voice_focus -> listeners.forEach { it.onEnableVoiceFocusClicked() }
            R.id.menu_record_meeting -> listeners.forEach { it.onRecordMeetingClicked() }
            // Sends the opposite of the cached state: unlock while locked, otherwise lock.
            R.id.menu_lock_meeting -> listeners.forEach {
                if (meetingLocked) it.onUnlockMeetingClicked() else it.onLockMeetingClicked()
            }
            R.id.menu_lock_screen_sharing -> listeners.forEach {
                if (screenSharingLocked) it.onUnlockScreenSharingClicked() else it.onLockScreenSharingClicked()
            }
            else -> return false
        }
        return true
    }

    // --- a tile's context menu -----------------------------------------------------------------

    override fun onMuteMicClicked(attendeeId: String) = listeners.forEach { it.onMuteMicClicked(attendeeId) }

    /**
     * Like onMuteMicClicked, each tile context-menu action from the adapter goes unchanged to
     * every listener.
     */
    override fun onDisableCameraClicked(attendeeId: String) = listeners.forEach { it.onDisableCameraClicked(attendeeId) }

    override fun onAssignModeratorClicked(attendeeId: String) = listeners.forEach { it.onAssignModeratorClicked(attendeeId) }

    override fun onUnAssignModeratorClicked(attendeeId: String) = listeners.forEach { it.onUnAssignModeratorClicked(attendeeId) }

    override fun onKickUserClicked(attendeeId: String) = listeners.forEach { it.onKickUserClicked(attendeeId) }

    override fun onPinAttendeeClicked(attendeeId: String, pin: Boolean) =
        listeners.forEach { it.onPinAttendeeClicked(attendeeId, pin) }
}
