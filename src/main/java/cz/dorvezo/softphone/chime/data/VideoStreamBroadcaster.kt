package cz.dorvezo.softphone.chime.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.DefaultEglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The view the SDK binds one video tile to: it hands each frame to every VideoStreamView that
 * shows the tile (a tile may be shown in the list and in the speaker area at once).
 */
class VideoStreamBroadcaster : VideoRenderView {

    /**
     * A set, so a view is held at most once. Copy-on-write iteration runs over a snapshot, so
     * adding or removing views while frames are delivered is allowed.
     */
    private val views = CopyOnWriteArraySet<VideoStreamView>()
    private val eglCoreFactory = DefaultEglCoreFactory()

    /**
     * The SDK's factory is not used; addView sets views up with this broadcaster's own factory.
     */
    override fun init(eglCoreFactory: EglCoreFactory) {
    }

    override fun release() {
        removeAllViews()
    }

    fun addView(view: VideoStreamView) {
        // A view that is already active is not set up again.
        if (!view.isActive) {
            view.init(eglCoreFactory)
        }
        views.add(view)
    }

    fun removeView(view: VideoStreamView) = views.remove(view)

    fun hasView(view: VideoStreamView) = views.contains(view)

    /** The views stop drawing; a view bound again later is set up afresh. */
    fun removeAllViews() {
        views.forEach { it.release() }
        views.clear()
    }

    override fun onVideoFrameReceived(frame: VideoFrame) {
        views.forEach { it.onVideoFrameReceived(frame) }
    }
}
