package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.ChimeRecording
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.RecordingStatus
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * The meeting service's client, backed by the native core: every call returns at once and its
 * result comes back through a MeetingHandlerCallback with a StatusInfo.
 */
class ChimeMeetingHandler private constructor() {

    /**
     * One client for the whole app, created with the class.
     */
    companion object {
        private val instance = ChimeMeetingHandler()

        @JvmStatic
        fun getInstance() = instance
    }

    fun getAccount(callback: (ChimeAccount?, StatusInfo) -> Unit) {
        getAccountNative(object : MeetingHandlerCallback {
            override fun onGetAccount(account: ChimeAccount?, info: StatusInfo) = callback(account, info)
        })
    }

    /**
     * Changes fields of the account of this id and version; the result is the changed account.
     */
    fun updateAccount(id: String, version: Long, changes: List<FieldChange>, callback: (ChimeAccount?, StatusInfo) -> Unit) {
        // The native side takes an array, not a list.
        updateAccountNative(id, version, changes.toTypedArray(), object : MeetingHandlerCallback {
            override fun onGetAccount(account: ChimeAccount?, info: StatusInfo) = callback(account, info)
        })
    }

    fun getPersonalMeeting(callback: (ChimeMeetingRoom?, StatusInfo) -> Unit) {
        getPersonalMeetingNative(GetMeetingCallback(callback))
    }

    /**
     * The room with this id; forceRefresh asks the service itself in place of the core's last
     * copy of the room.
     */
    fun getMeeting(meetingId: Long, forceRefresh: Boolean, callback: (ChimeMeetingRoom?, StatusInfo) -> Unit) {
        getMeetingNative(meetingId, forceRefresh, GetMeetingCallback(callback))
    }

    fun createMeeting(meetingRoom: ChimeMeetingRoom, callback: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        createMeetingNative(meetingRoom, CreateMeetingCallback(callback))
    }

    /**
     * The join info may be null, but the room and attendees always come.
     */
    fun joinMeeting(
        meetingId: Long,
        callback: (ChimeJoinMeetingInfo?, ChimeMeetingRoom, Array<ChimeMeetingAttendee>, StatusInfo) -> Unit
    ) {
        joinMeetingNative(meetingId, JoinMeetingCallback(callback))
    }

    /** Ends the meeting for everyone in it. */
    fun terminateMeeting(meetingId: Long, callback: (StatusInfo) -> Unit) {
        terminateMeetingNative(meetingId, TerminateMeetingCallback(callback))
    }

    /** The first page of the user's rooms; each page comes with the personal room. */
    fun getMeetings(callback: (Array<ChimeMeetingRoom>, ChimeMeetingRoom, PageInfo, StatusInfo) -> Unit) =
        loadMeetingsNextPage(0, callback)

    /**
     * Two native calls per page. The personal room is looked up first, and its status is ignored.
     * A null room becomes an empty ChimeMeetingRoom, so the callback never gets null.
     */
    fun loadMeetingsNextPage(page: Long, callback: (Array<ChimeMeetingRoom>, ChimeMeetingRoom, PageInfo, StatusInfo) -> Unit) {
        getPersonalMeeting { personalRoom, _ ->
            getMeetingsNative(page, ChimeMeetingHandlerGetMeetingsCallback(callback, personalRoom ?: ChimeMeetingRoom()))
        }
    }

    fun deleteMeeting(meetingId: Long, callback: (StatusInfo) -> Unit) {
        deleteMeetingNative(meetingId, DeleteMeetingCallback(callback))
    }

    /**
     * The callback gets the room with its PSTN pin assigned.
     */
    fun assignPstnPin(meetingId: Long, callback: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        assignPstnPinNative(meetingId, AssignPstnPinCallback(callback))
    }

    /**
     * The callback gets the room with its PSTN pin removed.
     */
    fun deletePstnPin(meetingId: Long, callback: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        deletePstnPinNative(meetingId, DeletePstnPinCallback(callback))
    }

    /** The first page of the user's join attempts, newest first. */
    fun getHistory(callback: (Array<ChimeMeetingAttempt>, PageInfo, StatusInfo) -> Unit) =
        loadHistoryNextPage(0, callback)

    /**
     * Pages count from 0, the page getHistory asks for.
     */
    fun loadHistoryNextPage(page: Long, callback: (Array<ChimeMeetingAttempt>, PageInfo, StatusInfo) -> Unit) {
        getJoinAttemptsNative(page, ChimeMeetingHandlerGetHistoryCallback(callback))
    }

    /** A page of the user's recordings, newest first. */
    fun getRecordings(page: Long = 0, callback: (Array<ChimeRecording>, PageInfo, StatusInfo) -> Unit) {
        getRecordingsNative(page, GetRecordingsCallback(callback))
    }

    /** Downloads the recording into the file at path, reporting the bytes written so far. */
    fun downloadRecording(recordingId: String, path: String, onComplete: (StatusInfo) -> Unit, onProgress: (Long, Long) -> Unit) {
        downloadRecordingNative(recordingId, path, DownloadRecordingCallback(onComplete, onProgress))
    }

    /**
     * Shared by getPersonalMeeting and getMeeting. Only onGetMeeting is overridden, so any other
     * result is dropped.
     */
    private class GetMeetingCallback(private val function: (ChimeMeetingRoom?, StatusInfo) -> Unit) :
        MeetingHandlerCallback {
        override fun onGetMeeting(meetingRoom: ChimeMeetingRoom?, info: StatusInfo) = function(meetingRoom, info)
    }

    /**
     * The native core binds to these names and signatures. Renaming one or changing its parameters
     * breaks the link.
     */
    private external fun getAccountNative(callback: MeetingHandlerCallback)

    private external fun getPersonalMeetingNative(callback: MeetingHandlerCallback)

    private external fun getMeetingNative(meetingId: Long, forceRefresh: Boolean, callback: MeetingHandlerCallback)

    private external fun createMeetingNative(meetingRoom: ChimeMeetingRoom, callback: MeetingHandlerCallback)

    private external fun joinMeetingNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun terminateMeetingNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun updateAccountNative(id: String, version: Long, changes: Array<FieldChange>, callback: MeetingHandlerCallback)

    // In the meeting: chat, moderator actions, the room's locks and recording.

    /** The last failed room update, which restores what was shown before it. */
    lateinit var updateMeetingError: UpdateMeetingErrorCallback

    /**
     * A page of the meeting's chat: the newest with a null notBefore, else the one before that page start;
     * recent: the messages since the date notBefore.
     */
    fun getMessages(
        meetingId: Long, notBefore: String?,
        success: (Array<ChimeChatMessage>, String, String?, Boolean) -> Unit, error: (StatusInfo) -> Unit,
        recent: Boolean = false
    ) {
        // notBefore and recent go to the core and also to the callback.
        getMessagesNative(meetingId, notBefore, recent, GetMessagesCallback(success, notBefore, recent, error))
    }

    /**
     * The callback gets the message's id.
     */
    fun saveMessage(meetingId: Long, message: ChimeChatMessage, callback: (String, StatusInfo) -> Unit) {
        saveMessageNative(meetingId, message, SaveMessageOnBackendCallback(callback))
    }

    fun kickAttendee(meetingId: Long, attendeeId: String, callback: (StatusInfo) -> Unit) {
        kickAttendeeNative(meetingId, attendeeId, KickAttendeeCallback(callback))
    }

    /** Makes the attendee a moderator of the room, or with assign false no longer one. */
    fun assignModerator(meetingId: Long, attendeeId: String, assign: Boolean, callback: (ChimeMeetingRoom, StatusInfo) -> Unit) {
        assignModeratorNative(meetingId, attendeeId, assign, AssignModeratorCallback(callback))
    }

    /**
     * Changes fields of the room of this version; a failure goes to updateMeetingError, which
     * shows the string errorResId (-1: the service's message) and calls onError.
     */
    fun updateMeeting(
        meetingId: Long, changes: Array<FieldChange>, version: Long, errorResId: Int,
        onError: (StatusInfo) -> Unit, onUpdated: (ChimeMeetingRoom) -> Unit
    ) {
        // The callback holds this handler and the request, including errorResId and onError, so a
        // failure can go through updateMeetingError.
        updateMeetingNative(meetingId, changes, version,
            UpdateMeetingCallback(this, onUpdated, meetingId, changes, errorResId, onError))
    }

    /**
     * The callback gets the status, the recording state and the createdBy string.
     */
    fun startRecording(meetingId: Long, callback: (StatusInfo, RecordingStatus, String) -> Unit) {
        startRecordingNative(meetingId, ChimeMeetingHandlerStartRecordingCallback(callback))
    }

    fun stopRecording(meetingId: Long, callback: (StatusInfo) -> Unit) {
        stopRecordingNative(meetingId, ChimeMeetingHandlerStopRecordingCallback(callback))
    }

    fun getRecordingStatus(meetingId: Long, callback: (StatusInfo, RecordingStatus, String) -> Unit) {
        getRecordingStatusNative(meetingId, GetRecordingStatusCallback(callback))
    }

    private external fun getMessagesNative(meetingId: Long, notBefore: String?, recent: Boolean, callback: MeetingHandlerCallback)

    private external fun saveMessageNative(meetingId: Long, message: ChimeChatMessage, callback: MeetingHandlerCallback)

    private external fun kickAttendeeNative(meetingId: Long, attendeeId: String, callback: MeetingHandlerCallback)

    private external fun assignModeratorNative(meetingId: Long, attendeeId: String, assign: Boolean, callback: MeetingHandlerCallback)

    private external fun updateMeetingNative(meetingId: Long, changes: Array<FieldChange>, version: Long, callback: MeetingHandlerCallback)

    private external fun startRecordingNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun stopRecordingNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun getRecordingStatusNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun getMeetingsNative(page: Long, callback: MeetingHandlerCallback)

    private external fun deleteMeetingNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun assignPstnPinNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun deletePstnPinNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun getJoinAttemptsNative(page: Long, callback: MeetingHandlerCallback)

    private external fun getRecordingsNative(page: Long, callback: MeetingHandlerCallback)

    private external fun downloadRecordingNative(recordingId: String, path: String, callback: MeetingHandlerCallback)
}
