package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

/**
 * The meeting service's client, backed by the native core: every call returns at once and its
 * result comes back through a MeetingHandlerCallback with a StatusInfo.
 */
class ChimeMeetingHandler private constructor() {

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

    fun joinMeeting(
        meetingId: Long,
        callback: (ChimeJoinMeetingInfo?, ChimeMeetingRoom, Array<ChimeMeetingAttendee>, StatusInfo) -> Unit
    ) {
        joinMeetingNative(meetingId, JoinMeetingCallback(callback))
    }

    private class GetMeetingCallback(private val function: (ChimeMeetingRoom?, StatusInfo) -> Unit) :
        MeetingHandlerCallback {
        override fun onGetMeeting(meetingRoom: ChimeMeetingRoom?, info: StatusInfo) = function(meetingRoom, info)
    }

    private external fun getAccountNative(callback: MeetingHandlerCallback)

    private external fun getPersonalMeetingNative(callback: MeetingHandlerCallback)

    private external fun getMeetingNative(meetingId: Long, forceRefresh: Boolean, callback: MeetingHandlerCallback)

    private external fun createMeetingNative(meetingRoom: ChimeMeetingRoom, callback: MeetingHandlerCallback)

    private external fun joinMeetingNative(meetingId: Long, callback: MeetingHandlerCallback)

    private external fun updateAccountNative(id: String, version: Long, changes: Array<FieldChange>, callback: MeetingHandlerCallback)
}
