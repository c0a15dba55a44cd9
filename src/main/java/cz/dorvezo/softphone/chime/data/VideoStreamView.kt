package cz.dorvezo.softphone.chime.data

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.TextureRenderView

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoStreamView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TextureRenderView(context, attrs, defStyle) {

    var isActive = false
        private set

    @Volatile
    private var lock = ReentrantLock()
    private val listeners = mutableSetOf<SurfaceTextureListener>()
    private val mainDispatcher: CoroutineScope = CoroutineScope(Dispatchers.Main)

    override fun init(eglCoreFactory: EglCoreFactory) {
        // Set before super.init so the flag already reads true while the renderer is being set up.
        isActive = true
        super.init(eglCoreFactory)
    }

    override fun release() {
        // Listeners are dropped on release, so anyone still interested must register again after
        // the next init.
        isActive = false
        listeners.clear()
        super.release()
    }

    fun showPlaceHolderFrame(frame: VideoFrame) {
        // The lock keeps a placeholder frame and incoming video frames from being drawn at the same time.
        // The frame is retained until it has been drawn on the main thread.
        frame.retain()
        // Drawing happens on the main thread, so the caller may pass a frame it releases right
        // after this call returns.
        mainDispatcher.launch {
            lock.withLock {
                try {
                    super.onVideoFrameReceived(frame)
                } catch (e: Exception) {
                    // Drawing failures are ignored
                }
                // Release pairs with the retain above and runs even when drawing throws, so the
                // frame is never leaked.
                frame.release()
            }
        }
    }

    override fun onVideoFrameReceived(frame: VideoFrame) {
        // Frames are dropped while a placeholder frame is being drawn, see showPlaceHolderFrame()
        if (lock.isLocked) return
        lock.withLock {
            try {
                super.onVideoFrameReceived(frame)
            } catch (e: Exception) {
                // Drawing failures are ignored
            }
        }
    }

    fun addOnSurfaceTextureListener(listener: SurfaceTextureListener): Boolean {
        return listeners.add(listener)
    }

    fun removeOnSurfaceTextureListener(listener: SurfaceTextureListener): Boolean {
        return listeners.remove(listener)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs on every layout pass, not just on size changes, so listeners may see repeated calls
        // with the same surface. Before the surface exists there is nothing to report.
        surfaceTexture?.let { surface -> listeners.forEach { it.onSurfaceTextureLaidOut(this, surface) } }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        super.onSurfaceTextureAvailable(surface, width, height)
        listeners.forEach { it.onSurfaceTextureAvailable(this, surface) }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Listeners are told before super handles destruction, while the surface is still usable.
        listeners.forEach { it.onSurfaceTextureDestroyed(this, surface) }
        return super.onSurfaceTextureDestroyed(surface)
    }

    interface SurfaceTextureListener {
        fun onSurfaceTextureAvailable(view: VideoStreamView, surface: SurfaceTexture)
        fun onSurfaceTextureDestroyed(view: VideoStreamView, surface: SurfaceTexture)
        fun onSurfaceTextureLaidOut(view: VideoStreamView, surface: SurfaceTexture)
    }
}
