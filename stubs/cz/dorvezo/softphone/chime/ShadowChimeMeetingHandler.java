// Stand-in for the native side of ChimeMeetingHandler: a Robolectric shadow that answers its
// native methods from the meeting service stand-in (MeetingService).
package cz.dorvezo.softphone.chime;

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.FieldChange;
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler;
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
}
