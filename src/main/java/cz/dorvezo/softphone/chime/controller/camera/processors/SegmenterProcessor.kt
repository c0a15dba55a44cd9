/*
 * Runs each camera frame through an ML Kit selfie segmenter in stream mode and passes the frame,
 * its per-pixel mask and the callback to a subclass that builds the outgoing video frame.
 * processFrame launches a coroutine that suspends until its continuation is resumed, either in
 * doProcessFrame when no mask comes back or by the subclass in applyImageProcessing. Before
 * segmenting, the frame's size and rotation are compared with the stored values, and the subclass
 * is told of any change through its hooks. destroy closes the segmenter before calling onDestroy.
 */
package cz.dorvezo.softphone.chime.controller.camera.processors

import android.util.Size
import androidx.camera.core.ImageProxy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRotation
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.Segmenter
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import cz.dorvezo.ali.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

abstract class SegmenterProcessor : FrameProcessor {

    private val LOG = Log(SegmenterProcessor::class.java)

    /**
     * Defaults hold until the first frame; a frame that differs replaces them and fires
     * onFrameSizeChanged.
     */
    protected var frameSize = Size(640, 480)
        private set
    /**
     * Raw degree value from the frame; checkRotation updates it together with videoRotation, its
     * SDK enum form.
     */
    protected var rotation = 270
        private set
    protected var videoRotation: VideoRotation = VideoRotation.Rotation270
        private set

    private val frameDispatcher = CoroutineScope(Dispatchers.Default)

    private val segmenter = createSegmenter()

    protected abstract fun onDestroy()
    protected abstract fun onFrameSizeChanged()
    protected abstract fun onFrameRotationChanged()
    /**
     * The coroutine launched in processFrame stays suspended until cont is resumed, so every
     * implementation has to resume it.
     */
    protected abstract fun applyImageProcessing(cont: Continuation<Unit>, frame: ImageProxy, mask: FloatArray, callback: (VideoFrame?) -> Unit)

    override fun processFrame(frame: ImageProxy, callback: (VideoFrame?) -> Unit) {
        // A frame without a media image cannot be segmented, so it is answered with null and
        // closed at once, without launching a coroutine.
        if (frame.image == null) {
            callback(null)
            frame.close()
            return
        }
        frameDispatcher.launch {
            coroutineScope {
                withContext(Dispatchers.Default) {
                    suspendCoroutine<Unit> { cont ->
                        doProcessFrame(cont, frame, callback)
                    }
                }
            }
        }
    }

    // Resumes cont here when no mask is available, otherwise hands it on to applyImageProcessing.
    internal fun doProcessFrame(cont: Continuation<Unit>, frame: ImageProxy, callback: (VideoFrame?) -> Unit) {
        checkFrameSize(frame)
        checkRotation(frame)

        // Blocks the current worker thread until the segmenter answers.
        val imageMask = getImageMask(frame)

        if (imageMask == null) {
            callback(null)
            frame.close()
            cont.resume(Unit)
            return
        }

        applyImageProcessing(cont, frame, imageMask, callback)
    }

    private fun checkFrameSize(frame: ImageProxy) {
        if (frameSize.width != frame.width || frameSize.height != frame.height) {
            frameSize = Size(frame.width, frame.height)
            onFrameSizeChanged()
        }
    }

    private fun checkRotation(frame: ImageProxy) {
        if (rotation != frame.imageInfo.rotationDegrees) {
            rotation = frame.imageInfo.rotationDegrees
            videoRotation = getVideoRotation(frame)
            onFrameRotationChanged()
        }
    }

    private fun getImageMask(imageProxy: ImageProxy): FloatArray? {
        // runBlocking lets this non-suspending method wait on the listener-based ML Kit call; a
        // failed segmentation yields null, which doProcessFrame treats as having no mask.
        return runBlocking {
            val mask = withContext(Dispatchers.Default) {
                runSegmenter(imageProxy)
            } ?: return@runBlocking null

            // One float per mask pixel, so a 256x256 mask gives 65536 values; reverse() then puts
            // the last pixel first.
            FloatArray(mask.width * mask.height).apply {
                mask.buffer.asFloatBuffer().get(this)
                reverse()
            }
        }
    }

    internal suspend fun runSegmenter(imageProxy: ImageProxy): SegmentationMask? {
        return suspendCoroutine { cont ->
            val inputImage = InputImage.fromMediaImage(imageProxy.image!!, getMaskRotation(imageProxy))
            segmenter.process(inputImage)
                .addOnSuccessListener { cont.resume(it) }
                .addOnFailureListener { cont.resume(null) }
        }
    }

    override fun destroy() {
        segmenter.close()
        onDestroy()
    }

    /**
     * The mask is requested one quarter-turn behind the frame rotation, so 90 gives 0 and 0 wraps
     * to 270; any other value falls back to 0.
     */
    private fun getMaskRotation(imageProxy: ImageProxy): Int {
        return when (imageProxy.imageInfo.rotationDegrees) {
            0 -> 270
            90 -> 0
            180 -> 90
            270 -> 180
            else -> 0
        }
    }

    /**
     * Degree values other than the four right angles fall back to Rotation0.
     */
    private fun getVideoRotation(imageProxy: ImageProxy): VideoRotation {
        return when (imageProxy.imageInfo.rotationDegrees) {
            0 -> VideoRotation.Rotation0
            90 -> VideoRotation.Rotation90
            180 -> VideoRotation.Rotation180
            270 -> VideoRotation.Rotation270
            else -> VideoRotation.Rotation0
        }
    }

    private fun createSegmenter(): Segmenter {
        // Stream mode suits a continuous camera feed, where successive frames are segmented one
        // after another.
        val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
            .build()

        return Segmentation.getClient(options)
    }
}
