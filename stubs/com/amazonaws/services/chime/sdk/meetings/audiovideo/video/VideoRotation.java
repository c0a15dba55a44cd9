// Stand-in for the Amazon Chime SDK (not served): a video frame's rotation.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public enum VideoRotation {
    Rotation0(0), Rotation90(90), Rotation180(180), Rotation270(270);

    private final int degrees;

    VideoRotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
