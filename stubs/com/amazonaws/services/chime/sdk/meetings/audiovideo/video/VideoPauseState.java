// Stand-in for the Amazon Chime SDK (not served): whether a video tile's stream flows.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public enum VideoPauseState {
    Unpaused(0), PausedByUserRequest(1), PausedForPoorConnection(2);

    private final int value;

    VideoPauseState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
