// Stand-in for the Amazon Chime SDK (not served): who joins the media session.
package com.amazonaws.services.chime.sdk.meetings.session;

public class MeetingSessionCredentials {
    private final String attendeeId;
    private final String externalUserId;
    private final String joinToken;

    public MeetingSessionCredentials(String attendeeId, String externalUserId, String joinToken) {
        this.attendeeId = attendeeId;
        this.externalUserId = externalUserId;
        this.joinToken = joinToken;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    public String getJoinToken() {
        return joinToken;
    }
}
