// Stand-in for the Amazon Chime SDK (not served): why a session changed its state.
package com.amazonaws.services.chime.sdk.meetings.session;

public enum MeetingSessionStatusCode {
    /**
     * Only four of the SDK's status codes exist here.
     */
    OK(0), Left(1), AudioCallEnded(6), AudioDisconnected(9);

    private final int value;

    MeetingSessionStatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
