// Stand-in for the Amazon Chime SDK (not served): the attendee of a CreateAttendee response.
package com.amazonaws.services.chime.sdk.meetings.session;

public class Attendee {
    private final String attendeeId;
    private final String externalUserId;
    private final String joinToken;

    public Attendee(String attendeeId, String externalUserId, String joinToken) {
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
