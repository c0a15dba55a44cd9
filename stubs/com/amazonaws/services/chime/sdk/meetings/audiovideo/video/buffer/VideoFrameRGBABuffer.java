// Stand-in for the Amazon Chime SDK (not served): RGBA pixels in a ByteBuffer, with a row stride
// in bytes; the release callback runs when the last holder releases the frame.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrameBuffer;

import java.nio.ByteBuffer;

public class VideoFrameRGBABuffer implements VideoFrameBuffer {
    private final int width;
    private final int height;
    private final ByteBuffer data;
    private final int stride;
    private final Runnable releaseCallback;
    private int refCount = 1;

    public VideoFrameRGBABuffer(int width, int height, ByteBuffer data, int stride, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.stride = stride;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public ByteBuffer getData() {
        return data;
    }

    public int getStride() {
        return stride;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        if (--refCount == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
