// Stand-in for the Amazon Chime SDK (not served): produces video frames for the sinks added. A
// source given to AudioVideoFacade.startLocalVideo(source) is the own video sent to the meeting:
// the session adds itself as a sink and each frame the source sends goes out as the local tile's.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public interface VideoSource {
    void addVideoSink(VideoSink sink);

    void removeVideoSink(VideoSink sink);

    VideoContentHint getContentHint();
}
