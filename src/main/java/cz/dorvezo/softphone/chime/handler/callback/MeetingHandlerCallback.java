package cz.dorvezo.softphone.chime.handler.callback;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.softphone.chime.data.ChimeAccount;
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.ChimeRecording;
import cz.dorvezo.softphone.chime.data.PageInfo;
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

    /** A page of the user's rooms. */
    @JNI
    default void onGetMeetings(ChimeMeetingRoom[] rooms, PageInfo pageInfo, StatusInfo info) {
    }

    @JNI
    default void onDeleteMeeting(StatusInfo info) {
    }

    @JNI
    default void onAssignPstnPin(ChimeMeetingRoom meetingRoom, StatusInfo info) {
    }

    @JNI
    default void onDeletePstnPin(ChimeMeetingRoom meetingRoom, StatusInfo info) {
    }

    /** A page of the user's join attempts. */
    @JNI
    default void onGetJoinAttempts(ChimeMeetingAttempt[] joinAttempts, PageInfo pageInfo, StatusInfo info) {
    }

    /** A page of the user's recordings. */
    @JNI
    default void onGetRecordings(ChimeRecording[] recordings, PageInfo pageInfo, StatusInfo info) {
    }

    @JNI
    default void onDownloadProgress(long progress, long total) {
    }

    @JNI
    default void onDownloadComplete(StatusInfo info) {
    }
}
