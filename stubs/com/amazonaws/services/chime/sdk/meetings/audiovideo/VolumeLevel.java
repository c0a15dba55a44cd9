// Stand-in for the Amazon Chime SDK (not served): how loud an attendee is.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

public enum VolumeLevel {
    Muted(-1), NotSpeaking(0), Low(1), Medium(2), High(3);

    private final int value;

    VolumeLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
