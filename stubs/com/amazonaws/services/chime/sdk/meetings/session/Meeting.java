// Stand-in for the Amazon Chime SDK (not served): the meeting of a CreateMeeting response.
package com.amazonaws.services.chime.sdk.meetings.session;

public class Meeting {
    private final String externalMeetingId;
    private final MediaPlacement mediaPlacement;
    private final String mediaRegion;
    private final String meetingId;

    public Meeting(String externalMeetingId, MediaPlacement mediaPlacement, String mediaRegion, String meetingId) {
        this.externalMeetingId = externalMeetingId;
        this.mediaPlacement = mediaPlacement;
        this.mediaRegion = mediaRegion;
        this.meetingId = meetingId;
    }

    /**
     * No getters for the external meeting id or media placement, unlike the SDK.
     */
    public String getMeetingId() {
        return meetingId;
    }

    public String getMediaRegion() {
        return mediaRegion;
    }
}
