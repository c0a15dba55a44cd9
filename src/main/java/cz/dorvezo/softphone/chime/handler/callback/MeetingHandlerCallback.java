package cz.dorvezo.softphone.chime.handler.callback;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.softphone.chime.data.ChimeAccount;
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.StatusInfo;

/**
 * The results of the meeting service's calls, which the native core calls back with; each
 * callback adapter overrides the one result it waits for.
 */
public interface MeetingHandlerCallback {
    @JNI
    default void onGetAccount(ChimeAccount account, StatusInfo info) {
    }

    /** A room looked up by its id, or the personal room. */
    @JNI
    default void onGetMeeting(ChimeMeetingRoom meetingRoom, StatusInfo info) {
    }

    @JNI
    default void onCreateMeeting(ChimeMeetingRoom meetingRoom, StatusInfo info) {
    }

    @JNI
    default void onJoinMeeting(ChimeJoinMeetingInfo meetingInfo, ChimeMeetingRoom meetingRoom,
                               ChimeMeetingAttendee[] meetingAttendees, StatusInfo statusInfo) {
    }
}
