// Stand-in for the Amazon Chime SDK (not served): a TextureView that shows the frames it is sent
// between init and release. Here a frame is "drawn" by keeping it as the view's last frame and
// counting it.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView;

public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener, VideoRenderView {
    private EglCoreFactory eglCoreFactory;
    private int framesDrawn;
    private int lastFrameWidth;
    private int lastFrameHeight;

    public TextureRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    @Override
    public void init(EglCoreFactory eglCoreFactory) {
        this.eglCoreFactory = eglCoreFactory;
    }

    /**
     * Only drops the factory, so later frames are ignored; the SDK's view also tears down its
     * renderer.
     */
    @Override
    public void release() {
        eglCoreFactory = null;
    }

    @Override
    public void onVideoFrameReceived(VideoFrame frame) {
        if (eglCoreFactory == null) {
            return;
        }
        framesDrawn++;
        lastFrameWidth = frame.getWidth();
        lastFrameHeight = frame.getHeight();
    }

    /** The frames drawn since the view was made. */
    public int getFramesDrawn() {
        return framesDrawn;
    }

    public int getLastFrameWidth() {
        return lastFrameWidth;
    }

    public int getLastFrameHeight() {
        return lastFrameHeight;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
