/*
 * Sends each camera frame through a RenderScript mask applier, together with its segmentation
 * mask, and returns the result as an RGBA VideoFrame. Frames enter through an ImageWriter on the
 * applier's input surface. The applier's buffer callback wraps the output, hands it to the caller
 * and resumes the waiting continuation. Any size or rotation change closes and rebuilds the writer
 * and the applier. Subclasses choose the applier through createApplier.
 */
package cz.dorvezo.softphone.chime.controller.camera.processors

import android.media.ImageWriter

import androidx.camera.core.ImageProxy

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer.VideoFrameRGBABuffer

import cz.dorvezo.ali.Log
import cz.dorvezo.softphone.chime.controller.camera.appliers.RenderScriptMaskApplier

import kotlin.coroutines.resume
import kotlin.coroutines.Continuation

abstract class RenderScriptSegmenterProcessor : SegmenterProcessor() {

    private val LOG = Log(RenderScriptSegmenterProcessor::class.java)
    private var maskApplier: RenderScriptMaskApplier? = null
    private var maskApplierInput: ImageWriter? = null
    protected abstract fun createApplier(): RenderScriptMaskApplier


    // Suspends until the applier delivers the processed RGBA buffer for this frame
    override fun applyImageProcessing(cont: Continuation<Unit>, frame: ImageProxy, mask: FloatArray, callback: (frame: VideoFrame?) -> Unit) = run {
        // The applier is created lazily on the first frame, after frameSize and rotation are
        // known.
        if (maskApplier == null) {
            initApplier()
        }

        // The output stride is the input plane's byte stride times four, one byte per RGBA
        // channel, so a 640 stride gives 2560.
        val rgbaImageRowStride = frame.planes[0].run { rowStride * 4 }
        maskApplier!!.setMask(mask)
        // The callback is replaced on each frame before the image is queued, so it captures this
        // frame's timestamp and continuation.
        maskApplier!!.setBufferCallback { buffer ->
            buffer.rewind()
            val videoFrame = VideoFrame(
                frame.imageInfo.timestamp,
                VideoFrameRGBABuffer(frameSize.width, frameSize.height, buffer, rgbaImageRowStride) {
                    // Releasing the frame rewinds the shared buffer so the next reader starts at
                    // position zero.
                    buffer.rewind()
                },
                videoRotation
            )
            callback(videoFrame)
            cont.resume(Unit)
        }
        maskApplierInput!!.queueInputImage(frame.image!!)
    }

    override fun onFrameSizeChanged() {
        onConfigChanged()
    }

    override fun onFrameRotationChanged() {
        onConfigChanged()
    }

    private fun initApplier() {
        maskApplier = createApplier()
        // A maxImages of 1 lets the writer hold only one image at a time.
        maskApplierInput = ImageWriter.newInstance(maskApplier!!.inputSurface, 1)
    }

    protected open fun onConfigChanged() {
        updateConversionScript()
    }

    private fun destroyConversionScript() {
        // The writer that feeds the applier's input surface is closed before the applier is
        // destroyed.
        maskApplierInput?.close()
        maskApplier?.destroy()
        maskApplierInput = null
        maskApplier = null
    }

    override fun onDestroy() {
        destroyConversionScript()
    }

    private fun updateConversionScript() {
        destroyConversionScript()
        initApplier()
    }


}
