// Stand-in for the Amazon Chime SDK (not served): a media session's meeting and credentials.
package com.amazonaws.services.chime.sdk.meetings.session;

public class MeetingSessionConfiguration {
    private final String meetingId;
    private final MeetingSessionCredentials credentials;

    /**
     * Unlike the SDK's configuration, which also keeps the meeting's media URLs, this stub keeps
     * only the meeting id and credentials.
     */
    public MeetingSessionConfiguration(CreateMeetingResponse createMeetingResponse,
                                       CreateAttendeeResponse createAttendeeResponse) {
        meetingId = createMeetingResponse.getMeeting().getMeetingId();
        Attendee attendee = createAttendeeResponse.getAttendee();
        credentials = new MeetingSessionCredentials(attendee.getAttendeeId(), attendee.getExternalUserId(),
                attendee.getJoinToken());
    }

    public String getMeetingId() {
        return meetingId;
    }

    public MeetingSessionCredentials getCredentials() {
        return credentials;
    }
}
