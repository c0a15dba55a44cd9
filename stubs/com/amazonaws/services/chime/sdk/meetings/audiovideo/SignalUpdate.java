// Stand-in for the Amazon Chime SDK (not served): an attendee's new signal strength.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

public class SignalUpdate {
    private final AttendeeInfo attendeeInfo;
    private final SignalStrength signalStrength;

    public SignalUpdate(AttendeeInfo attendeeInfo, SignalStrength signalStrength) {
        this.attendeeInfo = attendeeInfo;
        this.signalStrength = signalStrength;
    }

    public AttendeeInfo getAttendeeInfo() {
        return attendeeInfo;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }
}
