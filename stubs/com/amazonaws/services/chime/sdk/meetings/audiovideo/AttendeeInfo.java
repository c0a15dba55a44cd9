// Stand-in for the Amazon Chime SDK (not served): an attendee of the media session.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import java.util.Objects;

public class AttendeeInfo {
    private final String attendeeId;
    private final String externalUserId;

    public AttendeeInfo(String attendeeId, String externalUserId) {
        this.attendeeId = attendeeId;
        this.externalUserId = externalUserId;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttendeeInfo && ((AttendeeInfo) o).attendeeId.equals(attendeeId)
                && Objects.equals(((AttendeeInfo) o).externalUserId, externalUserId);
    }

    @Override
    public int hashCode() {
        return attendeeId.hashCode();
    }

    @Override
    public String toString() {
        // Prints both ids without field names, unlike the SDK's data class, which names each
        // field.
        return "AttendeeInfo(" + attendeeId + ", " + externalUserId + ")";
    }
}
