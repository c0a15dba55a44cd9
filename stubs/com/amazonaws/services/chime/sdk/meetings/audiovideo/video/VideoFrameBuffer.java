// Stand-in for the Amazon Chime SDK (not served): the pixels of a video frame.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public interface VideoFrameBuffer {
    int getWidth();

    int getHeight();

    void retain();

    void release();
}
