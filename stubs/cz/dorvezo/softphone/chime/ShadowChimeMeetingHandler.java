// Stand-in for the native side of ChimeMeetingHandler: a Robolectric shadow that answers its
// native methods from the meeting service stand-in (MeetingService); ShadowRecordingState gives a
// recording state's label.
package cz.dorvezo.softphone.chime;

import cz.dorvezo.softphone.chime.data.ChimeChatMessage;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.FieldChange;
import cz.dorvezo.softphone.chime.data.RecordingState;
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler;
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ChimeMeetingHandler.class, isInAndroidSdk = false)
public class ShadowChimeMeetingHandler {

    @Implementation
    protected void getAccountNative(MeetingHandlerCallback callback) {
        MeetingService.getAccount(callback);
    }

    @Implementation
    protected void getPersonalMeetingNative(MeetingHandlerCallback callback) {
        MeetingService.getPersonalMeeting(callback);
    }

    @Implementation
    protected void getMeetingNative(long meetingId, boolean forceRefresh, MeetingHandlerCallback callback) {
        MeetingService.getMeeting(meetingId, forceRefresh, callback);
    }

    @Implementation
    protected void createMeetingNative(ChimeMeetingRoom meetingRoom, MeetingHandlerCallback callback) {
        MeetingService.createMeeting(meetingRoom, callback);
    }

    @Implementation
    protected void joinMeetingNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.joinMeeting(meetingId, callback);
    }

    @Implementation
    protected void updateAccountNative(String id, long version, FieldChange[] changes, MeetingHandlerCallback callback) {
        MeetingService.updateAccount(id, version, changes, callback);
    }

    // In the meeting: chat, moderator actions, the room's locks and recording.

    @Implementation
    protected void getMessagesNative(long meetingId, String notBefore, boolean recent, MeetingHandlerCallback callback) {
        MeetingService.getMessages(meetingId, notBefore, recent, callback);
    }

    @Implementation
    protected void saveMessageNative(long meetingId, ChimeChatMessage message, MeetingHandlerCallback callback) {
        MeetingService.saveMessage(meetingId, message, callback);
    }

    @Implementation
    protected void kickAttendeeNative(long meetingId, String attendeeId, MeetingHandlerCallback callback) {
        MeetingService.kickAttendee(meetingId, attendeeId, callback);
    }

    @Implementation
    protected void assignModeratorNative(long meetingId, String attendeeId, boolean assign, MeetingHandlerCallback callback) {
        MeetingService.assignModerator(meetingId, attendeeId, assign, callback);
    }

    @Implementation
    protected void updateMeetingNative(long meetingId, FieldChange[] changes, long version, MeetingHandlerCallback callback) {
        MeetingService.updateMeeting(meetingId, changes, version, callback);
    }

    @Implementation
    protected void terminateMeetingNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.terminateMeeting(meetingId, callback);
    }

    @Implementation
    protected void startRecordingNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.startRecording(meetingId, callback);
    }

    @Implementation
    protected void stopRecordingNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.stopRecording(meetingId, callback);
    }

    @Implementation
    protected void getRecordingStatusNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.getRecordingStatus(meetingId, callback);
    }

    @Implementation
    protected void getMeetingsNative(long page, MeetingHandlerCallback callback) {
        MeetingService.getMeetings(page, callback);
    }

    @Implementation
    protected void deleteMeetingNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.deleteMeeting(meetingId, callback);
    }

    @Implementation
    protected void assignPstnPinNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.setPstnPin(meetingId, true, callback);
    }

    @Implementation
    protected void deletePstnPinNative(long meetingId, MeetingHandlerCallback callback) {
        MeetingService.setPstnPin(meetingId, false, callback);
    }

    @Implementation
    protected void getJoinAttemptsNative(long page, MeetingHandlerCallback callback) {
        MeetingService.getJoinAttempts(page, callback);
    }

    @Implementation
    protected void getRecordingsNative(long page, MeetingHandlerCallback callback) {
        MeetingService.getRecordings(page, callback);
    }

    @Implementation
    protected void downloadRecordingNative(String recordingId, String path, MeetingHandlerCallback callback) {
        MeetingService.downloadRecording(recordingId, path, callback);
    }

    /** The core names a recording's state by the state's own name. */
    @Implements(value = RecordingState.class, isInAndroidSdk = false)
    public static class ShadowRecordingState {
        @RealObject
        private RecordingState state;

        @Implementation
        protected String displayName() {
            return state.name();
        }
    }
}
