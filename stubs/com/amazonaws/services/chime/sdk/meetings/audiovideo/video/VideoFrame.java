// Stand-in for the Amazon Chime SDK (not served): one video frame, its buffer, time and rotation.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public class VideoFrame {
    private final long timestampNs;
    private final VideoFrameBuffer buffer;
    private final VideoRotation rotation;

    public VideoFrame(long timestampNs, VideoFrameBuffer buffer, VideoRotation rotation) {
        this.timestampNs = timestampNs;
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public VideoFrame(long timestampNs, VideoFrameBuffer buffer) {
        this(timestampNs, buffer, VideoRotation.Rotation0);
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public VideoFrameBuffer getBuffer() {
        return buffer;
    }

    public VideoRotation getRotation() {
        return rotation;
    }

    public int getWidth() {
        return buffer.getWidth();
    }

    public int getHeight() {
        return buffer.getHeight();
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
