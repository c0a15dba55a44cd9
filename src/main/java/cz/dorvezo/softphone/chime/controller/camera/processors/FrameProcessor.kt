package cz.dorvezo.softphone.chime.controller.camera.processors

import androidx.camera.core.ImageProxy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame

/** Turns each camera frame of one's own video into the video frame sent, or null when it gives none. */
interface FrameProcessor {
    /**
     * CameraVideoSource releases each frame it gets here after every sink has it.
     */
    fun processFrame(frame: ImageProxy, callback: (VideoFrame?) -> Unit)
    fun destroy()
}
