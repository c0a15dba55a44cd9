/*
 * Hosts the screen for a live meeting and links a shared MeetingController to a view object that
 * follows the MeetingActivityViewMvx interface. On create it either starts a session from the
 * intent extras or resumes one already running, then observes the controller's LiveData for mute,
 * video, roster, audio focus, recording, device and voice-focus changes and passes each change to
 * the view. User actions come back through the view and dialog listener callbacks, and most of
 * them become controller calls. Moderator actions go through ModeratorControlsHandler, and lock
 * changes go through ChimeMeetingHandler. Every path that leaves the meeting goes through
 * endMeeting, which ends the controller session before finishing the activity.
 */
package cz.dorvezo.softphone.chime

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Json
import cz.dorvezo.ali.Log
import cz.dorvezo.app.Activity
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.ringtone.RingtoneHandler
import cz.dorvezo.softphone.chime.adapter.ChimeAudioRouteDialogFragment
import cz.dorvezo.softphone.chime.controller.AttendeesUpdateInfo
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder
import cz.dorvezo.softphone.chime.controller.RecordingInfo
import cz.dorvezo.softphone.chime.data.AudioFocusInfo
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.RecordingStatus
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.fragment.ChimeConversationFragment
import cz.dorvezo.softphone.chime.fragment.LeaveMeetingFragment
import cz.dorvezo.softphone.chime.fragment.MeetingInfoFragment
import cz.dorvezo.softphone.chime.fragment.MeetingParticipantsFragment
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.handler.ModeratorControlsHandler
import cz.dorvezo.softphone.chime.interfaces.OnCancelListener
import cz.dorvezo.softphone.chime.interfaces.OnDismissListener
import cz.dorvezo.softphone.chime.mvxview.MeetingActivityViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingActivityViewMvxImpl
import cz.dorvezo.softphone.chime.role.UserRole
import cz.dorvezo.softphone.chime.utils.ViewType
import cz.dorvezo.softphone.chime.utils.getAggregatedMeetingInfo
import cz.dorvezo.softphone.chime.utils.getAudioDeviceName
import cz.dorvezo.softphone.chime.utils.showMeetingTerminateReason
import cz.dorvezo.softphone.util.Utils
import cz.dorvezo.util.Permissions
import cz.dorvezo.util.Util
import cz.dorvezo.util.ViewUtil
import java.io.File

/**
 * Takes part in several listener roles: view events, controller events, the leave dialog, dismiss
 * and cancel callbacks, and audio-route choices all arrive here as overrides.
 */
class MeetingActivity : Activity(), MeetingActivityViewMvx.Listener, MeetingController.Listener,
    LeaveMeetingFragment.Listener, OnDismissListener, OnCancelListener, ChimeAudioRouteDialogFragment.Listener {

    companion object {
        val LOG = Log(MeetingActivity::class.java)
        /**
         * Relative folder handed to RingtoneHandler together with a tone name, such as
         * attendee_joins or recording_in_progress, to find the sound to play.
         */
        val PATH = File("chimetones")
        /**
         * Content type given to Util.shareFile when sharing the meeting details as text.
         */
        const val MIME_TYPE = "text/plain"
        /**
         * Equals 10 * 1000 = 10000.
         */
        const val REQUEST_THRESH_HOLD: Int = 10 * 1000

        /**
         * Keys for the intent extras read in onCreate and initSession; a missing join response
         * makes initSession throw because of the non-null assertion.
         */
        const val EXTRA_JOIN_AS_MUTED = "extra_join_as_muted"
        const val EXTRA_MEETING_JOIN_RESPONSE = "extra_meeting_join_response"
        const val EXTRA_MEETING_DATA_INFO = "extra_meeting_data_info"
        const val EXTRA_MEETING_SELF_USER_ID = "extra_chime_meeting_self_user_id"
        const val EXTRA_MEETING_ATTENDEES = "extra_chime_meeting_attendees"
        /**
         * Intent action that makes onNewIntent open the chat sheet on the running meeting screen.
         */
        const val ACTION_CHIME_MESSAGE = "cz.dorvezo.softphone.CHIME_MESSAGE"
    }

    /**
     * Assigned at the start of onCreate, before any observer or listener can use it.
     */
    private lateinit var meetingActivityViewMvx: MeetingActivityViewMvx
    /**
     * Built inside onCreate with this activity's error and progress callbacks, so moderator
     * requests can show or hide the progress dialog and report failures.
     */
    private lateinit var moderatorControlsHandler: ModeratorControlsHandler

    /**
     * Obtained through getInstance rather than created per activity, so a recreated activity finds
     * the meeting that is already running and resumes it instead of starting a new one.
     */
    internal val meetingController = MeetingController.getInstance()

    private val meetingHandler = ChimeMeetingHandler.getInstance()
    private var lastRequestCheckTime = 0L

    private var joinAsMuted: Boolean = false

    /**
     * Latest audio-focus event. It starts with both ids null, so updateActiveSpeakerView finds no
     * active or previous speaker until the first event arrives.
     */
    private var currentAudioFocus = AudioFocusInfo(null, null)


    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Read before initSession runs, because initSession and the recording-beep listener both
        // depend on it.
        joinAsMuted = intent.getBooleanExtra(EXTRA_JOIN_AS_MUTED, false)

        val meetingData = intent.getParcelableExtra<ChimeMeetingRoom>(EXTRA_MEETING_DATA_INFO)

        // The saved state passed here lets the view restore the view type stored in
        // onSaveInstanceState, and the personal flag defaults to false when the extra is missing.
        meetingActivityViewMvx = MeetingActivityViewMvxImpl(
            layoutInflater,
            savedState,
            null,
            meetingController,
            meetingData?.personal ?: false,
            this
        ).apply {
            moderatorControlsHandler = ModeratorControlsHandler(meetingController, ::onError, ::progressDialog)
        }

        // A value of null counts as not in a meeting, so a fresh launch starts the session and a
        // recreated activity only reattaches to it.
        if (meetingController.isInMeeting().value != true) {
            initSession()
        } else {
            meetingController.resumeSession(this)
        }

        meetingActivityViewMvx.apply {
            registerListener(this@MeetingActivity)
            setContentView(rootView)
            refreshAttendees(meetingController.currentRosterList)

            // Sets the lock menus from the stored room once at creation; later changes arrive
            // through onMeetingLocked and onScreenSharingSessionLocked.
            meetingController.meetingRoom.value?.let {
                updateLockMeetingMenu(it.myRole, it.lockedMeetingSession, true)
                updateLockScreenSharingMenu(it.myRole, it.lockedScreenSharing, true)
            }
        }

        // Runs after the session is started or resumed, giving the controller the self user id and
        // the attendee list that came with the intent.
        meetingController.setInitialData(
            intent.getStringExtra(EXTRA_MEETING_SELF_USER_ID),
            intent.getParcelableArrayListExtra(EXTRA_MEETING_ATTENDEES)
        )

        // Each observer is tied to this activity's lifecycle, so updates stop when the activity is
        // destroyed and a recreated activity registers again.
        meetingController.isMicMuted().observe(this, Observer {
            onMicMuted(it)
        })

        meetingController.isVideoOn().observe(this, ::onVideoStarted)

        meetingController.changedAttendees.observe(this, ::updateAttendeesDisplay)

        meetingController.changedVideoTiles.observe(this, ::updateAttendeesDisplay)

        meetingController.audioFocus.observe(this, ::updateAudioFocusDisplay)

        meetingController.recordingStatus.observe(this, ::updateRecordingDisplay)

        meetingController.mediaDeviceType.observe(this, ::onMediaDeviceChanged)

        meetingController.isVoiceFocusEnabled().observe(this, ::enableVoiceFocusMenu)

        // Passing false keeps the meeting screen in the recent-apps list.
        Utils.setExcludeFromRecents(this, false)

        window.navigationBarColor = AndroidUtil.getColor(R.color.chime_home_bg_color)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves which view type is showing, so the view restores the same layout after recreation.
        outState.putSerializable(MeetingActivityViewMvx.VIEW_TYPE, meetingActivityViewMvx.getCurrentViewType())
        super.onSaveInstanceState(outState)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Any other action is ignored here; a new intent does not restart or rejoin the session.
        if (intent.action == ACTION_CHIME_MESSAGE) {
            showChatView()
        }
    }

    override fun onAudioSessionStarted() {
        updateActiveSpeakerView()
    }

    /**
     * Losing the audio session leaves the meeting completely instead of trying to rejoin.
     */
    override fun onAudioSessionStopped() {
        AndroidUtil.toast(true, R.string.chime_meeting_audio_session_dropped)
        endMeeting()
    }

    override fun onMicMutedByModerator() {
        AndroidUtil.toast(true, R.string.chime_meeting_mic_muted_moderator)
    }

    override fun onCameraDisabledByModerator() {
        AndroidUtil.toast(true, R.string.chime_meeting_camera_disabled_moderator)
    }

    /**
     * The role decides whether the recording option applies, so the recording display is rebuilt
     * from the current status before the toast.
     */
    override fun onSelfRoleChanged(role: UserRole) {
        //need to refresh the recording option in the context menu
        updateRecordingDisplay(meetingController.recordingStatus.value!!)
        val resId =
            if (role == UserRole.MODERATOR) R.string.chime_meeting_assigned_moderator_access else R.string.chime_meeting_revoked_moderator_access
        AndroidUtil.toast(true, resId)
    }

    override fun onEndMeetingRequestReceived(
        name: String,
        role: String,
        terminatedByModerator: Boolean,
        messageResId: Int
    ) {
        // The reason is shown before endMeeting finishes the activity.
        showMeetingTerminateReason(name, role, terminatedByModerator, messageResId)
        endMeeting()
    }

    override fun onBackPressed() {
        // Back first closes the meeting info panel; the default back handling runs only when no
        // panel was there to remove.
        val retValue = onCancelClicked()
        if (retValue.not()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with pauseSession in onStop, and it runs on every return to the foreground,
        // including right after onCreate.
        meetingController.resumeSession(this)
        updateScreenOrientation()
    }

    override fun onStop() {
        super.onStop()
        meetingController.pauseSession()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Views are detached only while the meeting is still running; after endMeeting the
        // controller no longer counts as in a meeting and this step is skipped.
        if (meetingController.isInMeeting().value == true) {
            meetingController.removeAllViews()
        }
    }

    /**
     * Called by the controller when the meeting cannot start: it shows an error and closes the
     * screen.
     */
    override fun onError() {
        AndroidUtil.toast(true, R.string.chime_meeting_start_error)
        finish()
    }

    override fun onThemed() {
        setStatusBarColor(AndroidUtil.getColor(R.color.chime_home_bg_color))
    }

    private fun onMicMuted(isMuted: Boolean) {
        meetingActivityViewMvx.updateMicIcon(isMuted)
    }

    private fun onVideoStarted(isVideoOn: Boolean) {
        meetingActivityViewMvx.onVideoStarted(isVideoOn)
    }

    /**
     * The controller sends roster changes and video-tile changes as AttendeesUpdateInfo, and
     * updateType chooses which handling applies; any other type is ignored.
     */
    private fun updateAttendeesDisplay(attendeesUpdateInfo: AttendeesUpdateInfo) {
        when (attendeesUpdateInfo.updateType) {
            AttendeesUpdateInfo.Update.ATTENDEE -> {
                // Redraws the tile of each listed attendee that is still in the roster map, and
                // for pinned attendees also rebuilds the active-speaker view once per attendee.
                val updateChanged = fun(attendees: Set<String>, isActiveSpeaker: Boolean) {
                    attendees.forEach { attendeeId ->
                        meetingController.currentRosterMap[attendeeId]?.let {
                            meetingActivityViewMvx.updateAttendee(it)
                        }
                        if (isActiveSpeaker) {
                            updateActiveSpeakerView()
                        }
                    }
                }
                if (attendeesUpdateInfo.hasPinned()) {
                    updateChanged(attendeesUpdateInfo.pinned, true)
                }
                if (attendeesUpdateInfo.hasChanged()) {
                    updateChanged(attendeesUpdateInfo.changed, false)
                    attendeesUpdateInfo.changed.forEach { attendeeId ->
                        //update attendee tile
                        meetingController.currentRosterMap[attendeeId]?.let {
                            meetingActivityViewMvx.updateAttendee(it)
                        }
                    }
                }
                // Additions and removals change the list itself, so the whole roster is refreshed
                // instead of single tiles.
                if (attendeesUpdateInfo.hasAdded() || attendeesUpdateInfo.hasRemoved()) {
                    //someone other than self joined => play the join sound
                    if (attendeesUpdateInfo.hasAdded()) {
                        val selfAttendeeId = meetingController.selfAttendeeId
                        // Leaves out the self id, so the join sound plays only for other people:
                        // added {self} plays nothing, while added {self, "a"} plays it once.
                        val attendeesAdded =
                            attendeesUpdateInfo.added.mapNotNull { if (it != selfAttendeeId) it else null }
                        if (attendeesAdded.isNotEmpty()) {
                            RingtoneHandler.getInstance().getRingtonePlayer(this, PATH, "attendee_joins")?.start()
                        }
                    }
                    meetingActivityViewMvx.refreshAttendees(meetingController.currentRosterList)
                    // The view decides whether an open context menu is now out of date, for
                    // example because it belonged to someone who left.
                    if (meetingActivityViewMvx.shouldHideContextMenu()) {
                        closeContextMenu()
                    }
                }
            }
            AttendeesUpdateInfo.Update.VIDEO_STATE -> {
                // Any change to video tiles redraws the videos and rebuilds the active-speaker
                // view.
                if (attendeesUpdateInfo.hasChanged() || attendeesUpdateInfo.hasAdded() || attendeesUpdateInfo.hasRemoved()) {
                    meetingActivityViewMvx.updateAttendeeVideos()
                    updateActiveSpeakerView()
                }
            }
            else -> {}
        }
    }

    private fun updateAudioFocusDisplay(audioFocusInfo: AudioFocusInfo) {
        // Stored before the redraws, because updateActiveSpeakerView reads the field and not the
        // argument.
        currentAudioFocus = audioFocusInfo
        if (!audioFocusInfo.focusedId.isNullOrEmpty()) {
            meetingController.currentRosterMap[audioFocusInfo.focusedId]?.let {
                meetingActivityViewMvx.updateAttendee(it)
            }
        }
        // The previous speaker's tile is redrawn as well, so its highlight is cleared when focus
        // moves to someone else.
        if (!audioFocusInfo.previousFocusedId.isNullOrEmpty()) {
            meetingController.currentRosterMap[audioFocusInfo.previousFocusedId]?.let {
                meetingActivityViewMvx.updateAttendee(it)
            }
        }
        updateActiveSpeakerView()
    }

    private fun updateActiveSpeakerView() {
        // Returns early until the controller knows the self attendee, which the ActiveSpeakerData
        // below requires.
        meetingController.selfAttendee ?: return
        // Ids that do not match a roster entry, including the null ids before the first focus
        // event, give null speakers.
        val activeAttendee = meetingController.currentRosterMap[currentAudioFocus.focusedId]
        val previousActiveAttendee = meetingController.currentRosterMap[currentAudioFocus.previousFocusedId]
        // Takes the first pinned attendee in roster order, or null when nobody is pinned.
        val pinnedAttendee = meetingController.currentRosterList.find { it.isPinned }
        meetingActivityViewMvx.updateActiveSpeakerView(
            MeetingActivityViewMvx.ActiveSpeakerData(
                activeAttendee,
                previousActiveAttendee,
                pinnedAttendee,
                meetingController.selfAttendee!!
            )
        )
    }

    override fun onGroupClicked() {
        showParticipantsListView()
    }

    override fun onInfoClicked() {
        showInfoView()
    }

    override fun onEnableVoiceFocusClicked() {
        meetingController.toggleVoiceFocus()
    }

    override fun onScreenShareClick() {
    }

    override fun onSwitchCameraClicked() {
        meetingController.switchCamera()
    }

    override fun onSwitchAudioClicked() {
        // With at most two routes a plain toggle is enough; with three or more, for example when a
        // headset is also connected, a picker dialog opens and sends the choice back through
        // onAudioRouteChangeRequest.
        if (meetingController.getAudioRoutes().count() > 2) {
            val speakerListDialog = ChimeAudioRouteDialogFragment()
            speakerListDialog.setAudioRouteController(meetingController)
            speakerListDialog.show(supportFragmentManager, "ChimeAudioRouteDialogFragment")
        } else {
            meetingController.switchAudio()
        }
    }

    /**
     * The index comes from ChimeAudioRouteDialogFragment's list and is passed to the controller
     * unchanged.
     */
    override fun onAudioRouteChangeRequest(index: Int) {
        meetingController.switchAudio(index)
    }

    override fun onShareMeetingClicked() {
        val meetingRoom = meetingController.meetingRoom.value
        // Does nothing when no meeting room is loaded yet.
        meetingRoom?.let {
            Util.shareFile(
                this,
                meetingRoom.getAggregatedMeetingInfo(),
                getString(R.string.lbl_event_share), MIME_TYPE,
                getString(R.string.chime_meeting_share_meeting_room_info),
                null,
                null
            )
        }
    }


    /***
     * Forces landscape orientation while shared content is shown in the speaker view
     */
    private fun updateScreenOrientation() {
        // Landscape is used only when the speaker view is showing and at least one
        // content-priority video is active; every other case asks for portrait.
        val isLandscape =
            meetingActivityViewMvx.getCurrentViewType() == ViewType.SPEAKER_VIEW
                    && meetingController.getActiveVideoCount(MeetingViewBinder.VideoPriority.CONTENT) > 0

        onUpdateScreenOrientation(isLandscape)
    }

    override fun onUpdateScreenOrientation(landscape: Boolean) {
        // Requests made while the activity is not resumed are dropped; onResume calls
        // updateScreenOrientation again, so the right orientation is applied later.
        if (!isActivityResumed()) return
        // Sets requestedOrientation only when it differs from the current request, which avoids
        // repeating the same request.
        if (landscape && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (!landscape && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onAttendeesScrollState(viewType: ViewType, newState: Int) {
        // Scrolling the gallery can change which tiles are on screen, so the active-speaker view
        // is rebuilt; scroll events in other view types are ignored.
        if (viewType == ViewType.GALLERY_VIEW) {
            //in gallery view call the active speaker view update
            updateActiveSpeakerView()
        }
    }

    override fun onAttendeesViewTypeChanged() {
        updateActiveSpeakerView()
    }

    override fun onChatClicked() {
        showChatView()
    }

    override fun onMicClicked() {
        meetingController.toggleMute()
    }

    override fun onLockMeetingClicked() {
        lockMeeting(true)
    }

    override fun onUnlockMeetingClicked() {
        lockMeeting(false)
    }

    override fun onLockScreenSharingClicked() {
        lockScreenSharing(true)
    }

    override fun onUnlockScreenSharingClicked() {
        lockScreenSharing(false)
    }

    override fun onVideoClicked() {
        // Asks for camera permission on every tap; video is toggled only when the result is
        // Granted, and any other result leaves it unchanged.
        Permissions.CAMERA.request(object : Permission.OnResult {
            override fun onPermission(permission: String, status: Permission.Status) {
                if (status == Permission.Status.Granted) {
                    meetingController.toggleVideo()
                }
            }
        })
    }

    override fun onEndMeetingClicked() {
        // The dialog answers through onLeaveMeetingClicked, onEndMeetingForAllClicked or
        // onCancelClicked.
        LeaveMeetingFragment().show(supportFragmentManager, "LeaveMeetingFragment")
    }

    override fun onRecordMeetingClicked() {
        meetingController.toggleRecording()
    }

    /** returns true if the option is consumed, false otherwise */
    override fun onCancelClicked(): Boolean {
        // Orientation is checked again first, because the info panel forces portrait while it is
        // open.
        updateScreenOrientation()
        val meetingInfoFragment = supportFragmentManager.findFragmentById(R.id.meeting_info_view)
        // Returns true only when an info panel was found and removed, which is what onBackPressed
        // relies on.
        return meetingInfoFragment?.also {
            supportFragmentManager.beginTransaction().remove(it).commit()
        } != null
    }

    override fun onDismiss() {
        updateScreenOrientation()
    }

    override fun onLeaveMeetingClicked() {
        val recordingStatus = meetingController.recordingStatus.value
        // A confirmation appears only when a recording is active and was started by the current
        // user; recordings started by others do not stop the user from leaving.
        if (recordingStatus?.isRecordingActive() == true && recordingStatus.isCurrentUser()) {
            showRecordingInProgress()
        } else {
            endMeeting()
        }
    }

    override fun onEndMeetingForAllClicked() {
        // Tells the other attendees first, then asks the server to end the meeting, ignoring its
        // result, and leaves locally at once without waiting for a reply.
        meetingController.dataMessageHandler.sendTerminateMeetingMessage()
        meetingHandler.terminateMeeting(meetingController.meetingId) { }
        endMeeting()
    }

    /**
     * Ends the controller session before finish, so onDestroy sees the meeting as over and skips
     * removeAllViews.
     */
    private fun endMeeting() {
        meetingController.endMeeting()
        finish()
    }


    override fun onMeetingLocked(role: UserRole, locked: Boolean) {
        updateLockMeetingMenu(role, locked, true)
    }

    override fun onScreenSharingSessionLocked(role: UserRole, locked: Boolean) {
        updateLockScreenSharingMenu(role, locked, true)
    }

    override fun onMuteMicClicked(attendeeId: String) {
        moderatorControlsHandler.mute(attendeeId)
    }

    override fun onDisableCameraClicked(attendeeId: String) {
        moderatorControlsHandler.disableCamera(attendeeId)
    }

    override fun onAssignModeratorClicked(attendeeId: String) {
        val meetingRoom = meetingController.meetingRoom.value
        moderatorControlsHandler.assignModerator(meetingRoom, attendeeId)
    }

    override fun onUnAssignModeratorClicked(attendeeId: String) {
        val meetingRoom = meetingController.meetingRoom.value
        moderatorControlsHandler.unAssignModerator(meetingRoom, attendeeId)
    }

    override fun onKickUserClicked(attendeeId: String) {
        moderatorControlsHandler.kickAttendee(attendeeId)
    }

    override fun onPinAttendeeClicked(attendeeId: String, pin: Boolean) {
        meetingController.pinAttendee(attendeeId, pin)
    }

    /**
     * Reads the join response and room again from the intent; the response must be present, or the
     * non-null assertion throws before the session starts.
     */
    private fun initSession() {
        val response = intent.getParcelableExtra<ChimeJoinMeetingInfo>(EXTRA_MEETING_JOIN_RESPONSE)
        val meetingData = intent.getParcelableExtra<ChimeMeetingRoom>(EXTRA_MEETING_DATA_INFO)
        var isRecordingActive = false

        // A recording counts as running when the room names who started it; null or empty means no
        // recording.
        if (meetingData?.recordingCreatedBy?.isNotEmpty() == true) {
            isRecordingActive = true
        }
        meetingController.initSession(this, this, response!!, meetingData)

        // Joining muted takes one mute toggle right after the session starts.
        if (joinAsMuted) {
            meetingController.toggleMute()
        }

        // Only when a recording is running does a beep player get built; otherwise no tone plays
        // and no toggles from the beep happen.
        val recordingBeepPlayer: MediaPlayer? = if (isRecordingActive) {
            val player = RingtoneHandler.getInstance()
                .getMediaPlayer(this, PATH, "recording_in_progress", 0)
            // The completion listener reads joinAsMuted when the beep finishes, not when the
            // listener is created; only the intent sets the field, so it still holds the choice.
            player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    if (!joinAsMuted) {
                        meetingController.toggleMute()
                    }
                }
            })
            player
        } else {
            null
        }

        recordingBeepPlayer?.start()

        // This toggle and the one in the completion listener work as a pair. Traced with
        // joinAsMuted false and a recording running, there is no toggle at the join step, one
        // toggle here while the beep plays, and one more when it completes. The mic state after
        // the beep is the same as the state initSession left. With joinAsMuted true, only the join
        // toggle runs.
        if (recordingBeepPlayer != null && isRecordingActive && !joinAsMuted) {
            meetingController.toggleMute()
        }
    }

    private fun progressDialog(shouldShow: Boolean) {
        meetingActivityViewMvx.progressDialog(shouldShow)
    }

    /**
     * Shared by moderator actions: hides the progress dialog on every result and shows a toast
     * only when the action failed, using the server message or a generic moderator-access error
     * when the message is null or empty.
     */
    private fun onError(statusInfo: StatusInfo) {
        progressDialog(false)
        if (!statusInfo.success) {
            val userMessage = statusInfo.message
            if (userMessage.isNullOrEmpty().not()) {
                AndroidUtil.toast(true, statusInfo.message)
            } else {
                AndroidUtil.toast(true, R.string.chime_meeting_moderator_access_error)
            }
        }
    }

    private fun showInfoView() {
        val meetingInfoFragment = MeetingInfoFragment()
        supportFragmentManager
            .beginTransaction().apply {
                // Shows the panel in the meeting_info_view container, replacing any earlier one.
                // onCancelClicked removes it from that same container.
                replace(R.id.meeting_info_view, meetingInfoFragment)
                // Portrait is requested only after the transaction commits, so the panel is
                // already attached when the rotation happens.
                runOnCommit {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }.commit()
    }

    private fun showChatView() {
        val bottomSheetDialog = ChimeConversationFragment().apply {
            arguments = Bundle().apply {
                // The chat sheet gets the meeting id through its arguments under the meeting_id
                // key.
                putLong("meeting_id", meetingController.meetingId)
            }
        }
        bottomSheetDialog.show(supportFragmentManager, "ChimeConversationFragment")
    }

    private fun showParticipantsListView() {
        // Nothing opens while the roster is still empty.
        if (meetingController.currentRosterList.isNotEmpty()) {
            val meetingParticipantsFragment = MeetingParticipantsFragment()
            meetingParticipantsFragment.show(
                supportFragmentManager,
                "MeetingParticipantsFragment"
            )
        }
    }

    private fun updateRecordingDisplay(recordingInfo: RecordingInfo) {
        // Starting and Running both show who owns the recording, and Starting adds a true flag;
        // every other status resets the recording controls, giving control only to an owner or
        // moderator.
        when (recordingInfo.status) {
            RecordingStatus.Starting -> {
                meetingActivityViewMvx.updateRecordingStartedByMe(recordingInfo.isCurrentUser(), true)
            }
            RecordingStatus.Running -> {
                meetingActivityViewMvx.updateRecordingStartedByMe(recordingInfo.isCurrentUser())
            }
            else -> {
                meetingActivityViewMvx.updateRecordingState(meetingController.isCurrentUserOwnerOrModerator())
            }
        }
    }

    private fun showRecordingInProgress() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.chime_meeting_recording_in_progress)
            .setMessage(R.string.chime_meeting_recording_in_progress_msg)
            .setPositiveButton(R.string.chime_meeting_leave) { _, _ ->
                endMeeting()
            }.setNegativeButton(R.string.cancel, null)
            .create()
        // ViewUtil adds its show listener before the dialog appears; Leave ends the meeting, and
        // Cancel only closes the dialog.
        ViewUtil.setDialogShowListener(dialog)
        dialog.show()
    }

    private fun onMediaDeviceChanged(mediaDeviceType: MediaDeviceType) {
        // update the audio route text after a short delay
        AndroidUtil.handler.postDelayed({
            val oppositeDeviceName = meetingController.getInactiveAudioRoute().getAudioDeviceName()

            meetingActivityViewMvx.updateAudioRouteText(
                if (oppositeDeviceName.isNotEmpty()) {
                    getString(R.string.chime_meeting_meeting_switch_audio_to, oppositeDeviceName)
                } else {
                    getString(R.string.chime_meeting_meeting_switch_audio)
                }
            )
        }, 900)
    }


    /**
     * Updates the menu right away with a pending status false, then sends lockedMeetingSession
     * with the room's current version. The first callback puts the previous lock state back. The
     * second tells other attendees, marks the menu final and stores the room it gets back.
     */
    private fun lockMeeting(lock: Boolean) {
        meetingController.meetingRoom.value?.let { meetingRoom ->
            updateLockMeetingMenu(meetingRoom.myRole, lock, false)
            meetingHandler.updateMeeting(
                meetingRoom.id,
                listOf(FieldChange("lockedMeetingSession", Json(lock)))
                    .toTypedArray(),
                meetingRoom.version,
                -1,
                {
                    updateLockMeetingMenu(meetingRoom.myRole, !lock, true)
                },
                {
                    meetingController.dataMessageHandler.sendMeetingLockedMessage(lock)
                    updateLockMeetingMenu(meetingRoom.myRole, lock, true)
                    meetingController.updateMeetingRoom(it)
                }
            )
        }
    }

    /**
     * Works the same way as lockMeeting, but for the lockedScreenSharingSession field and the
     * screen-sharing lock message.
     */
    private fun lockScreenSharing(lock: Boolean) {
        meetingController.meetingRoom.value?.let { meetingRoom ->
            updateLockScreenSharingMenu(meetingRoom.myRole, lock, false)
            meetingHandler.updateMeeting(
                meetingRoom.id,
                listOf(FieldChange("lockedScreenSharingSession", Json(lock)))
                    .toTypedArray(),
                meetingRoom.version,
                -1,
                {
                    updateLockScreenSharingMenu(meetingRoom.myRole, !lock, true)
                },
                {
                    meetingController.dataMessageHandler.sendScreenSharingLockedMessage(lock)
                    updateLockScreenSharingMenu(meetingRoom.myRole, lock, true)
                    meetingController.updateMeetingRoom(it)
                }
            )
        }
    }

    /**
     * The lock action is offered only to an owner or moderator; every other role gets the menu
     * with its action disabled. The status flag shows whether the lock value is confirmed.
     */
    internal fun updateLockMeetingMenu(role: UserRole, lock: Boolean, status: Boolean) {
        meetingActivityViewMvx.updateLockMeetingMenu(
            role == UserRole.OWNER || role == UserRole.MODERATOR,
            lock,
            status
        )
    }

    internal fun updateLockScreenSharingMenu(role: UserRole, lock: Boolean, status: Boolean) {
        meetingActivityViewMvx.updateLockScreenSharingMenu(
            role == UserRole.OWNER || role == UserRole.MODERATOR,
            lock,
            status
        )
    }

    private fun enableVoiceFocusMenu(enable: Boolean) {
        meetingActivityViewMvx.enableVoiceFocusMenu(enable)
    }

}
