package cz.dorvezo.softphone.chime.controller.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoContentHint
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSink
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSource
import cz.dorvezo.softphone.chime.controller.camera.processors.FrameProcessor
import java.util.concurrent.CopyOnWriteArraySet

/**
 * One's own video from the camera: the camera's analyzer, which runs each frame through the
 * processor (a blurred or replaced background) and hands the result to the meeting's sinks.
 * Set it as MeetingController.localVideoSource to send it.
 */
class CameraVideoSource(private val processor: FrameProcessor) : VideoSource, ImageAnalysis.Analyzer {

    /**
     * Iteration runs over a snapshot, so sinks can be added or removed while a frame is delivered.
     */
    private val sinks = CopyOnWriteArraySet<VideoSink>()

    override fun addVideoSink(sink: VideoSink) {
        sinks.add(sink)
    }

    override fun removeVideoSink(sink: VideoSink) {
        sinks.remove(sink)
    }

    override fun getContentHint() = VideoContentHint.Motion

    override fun analyze(image: ImageProxy) {
        processor.processFrame(image) { frame ->
            frame ?: return@processFrame
            // A null frame is dropped; otherwise every current sink receives the frame.
            sinks.forEach { it.onVideoFrameReceived(frame) }
            // Released once, only after every sink has received it.
            frame.release()
        }
    }
}
