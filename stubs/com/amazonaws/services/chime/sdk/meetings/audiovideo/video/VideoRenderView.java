// Stand-in for the Amazon Chime SDK (not served): a sink a video tile is bound to; it draws only
// between init and release.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory;

public interface VideoRenderView extends VideoSink {
    void init(EglCoreFactory eglCoreFactory);

    void release();
}
