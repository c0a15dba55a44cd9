// Stand-in for the Amazon Chime SDK (not served): takes video frames.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public interface VideoSink {
    void onVideoFrameReceived(VideoFrame frame);
}
