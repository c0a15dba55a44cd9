// Stand-in for the Amazon Chime SDK (not served): an attendee's new volume level.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

public class VolumeUpdate {
    private final AttendeeInfo attendeeInfo;
    private final VolumeLevel volumeLevel;

    public VolumeUpdate(AttendeeInfo attendeeInfo, VolumeLevel volumeLevel) {
        this.attendeeInfo = attendeeInfo;
        this.volumeLevel = volumeLevel;
    }

    public AttendeeInfo getAttendeeInfo() {
        return attendeeInfo;
    }

    public VolumeLevel getVolumeLevel() {
        return volumeLevel;
    }
}
