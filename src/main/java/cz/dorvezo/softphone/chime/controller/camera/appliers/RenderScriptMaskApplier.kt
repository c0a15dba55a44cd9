package cz.dorvezo.softphone.chime.controller.camera.appliers

import android.content.Context
import android.graphics.ImageFormat
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Size
import android.view.Surface
import java.nio.ByteBuffer

/**
 * Applies a segmentation mask to the camera images queued on [inputSurface]: RenderScript turns
 * each YUV image into RGBA, the subclass gives the background for it, and the frame's own pixels
 * stay where the mask finds the person. The result goes to the buffer callback in one reused
 * buffer of RGBA rows, frameSize.width * 4 bytes each.
 */
abstract class RenderScriptMaskApplier(context: Context, protected val frameSize: Size) {

    protected val rs: RenderScript = RenderScript.create(context)
    /**
     * USAGE_IO_INPUT gives the Surface the camera writes its YUV images into.
     */
    private val input = Allocation.createTyped(rs,
        Type.Builder(rs, Element.YUV(rs)).setX(frameSize.width).setY(frameSize.height)
            .setYuvFormat(ImageFormat.YUV_420_888).create(),
        Allocation.USAGE_IO_INPUT or Allocation.USAGE_SCRIPT)
    /** The RGBA image converted from the latest input. */
    protected val rgba: Allocation = Allocation.createTyped(rs,
        Type.createXY(rs, Element.RGBA_8888(rs), frameSize.width, frameSize.height))
    private val yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs)).apply { setInput(input) }
    private val pixels = ByteArray(frameSize.width * frameSize.height * 4)
    /**
     * A single direct buffer reused for every frame; the callback must use it before the next one
     * arrives.
     */
    private val output = ByteBuffer.allocateDirect(pixels.size)
    /**
     * One value per pixel, at most width * height of them. Until setMask, it is empty and
     * applyMask writes no pixels.
     */
    private var mask = FloatArray(0)
    private var bufferCallback: ((ByteBuffer) -> Unit)? = null

    val inputSurface: Surface get() = input.surface

    init {
        input.setOnBufferAvailableListener {
            // Latches the queued image into input; the steps below then depend on order: convert,
            // copy, background, mix.
            input.ioReceive()
            yuvToRgb.forEach(rgba)
            rgba.copyTo(pixels)
            applyMask(pixels, background(), mask, output)
            bufferCallback?.invoke(output)
        }
    }

    /** The RGBA pixels shown where the mask finds no person, for the image now in [rgba]. */
    protected abstract fun background(): ByteArray

    fun setMask(mask: FloatArray) {
        this.mask = mask
    }

    fun setBufferCallback(callback: (ByteBuffer) -> Unit) {
        bufferCallback = callback
    }

    open fun destroy() {
        // The listener goes first so no frame is processed while its allocations are destroyed.
        input.setOnBufferAvailableListener(null)
        yuvToRgb.destroy()
        input.destroy()
        rgba.destroy()
        rs.destroy()
    }

    companion object {
        /**
         * Mixes each RGBA pixel of the frame with the background's by the mask's confidence that
         * it shows the person: 1 keeps the frame, 0 shows the background. Alpha stays opaque.
         */
        fun applyMask(frame: ByteArray, background: ByteArray, mask: FloatArray, output: ByteBuffer) {
            output.clear()
            for (i in mask.indices) {
                // Values outside 0..1 are clamped, so an overshooting mask can't push a channel
                // past 0..255.
                val m = mask[i].coerceIn(0f, 1f)
                for (c in 0 until 3) {
                    val f = frame[i * 4 + c].toInt() and 0xff
                    val b = background[i * 4 + c].toInt() and 0xff
                    // With frame 200, background 100 and m 0.25, this gives 100 + 25 + 0.5, stored
                    // as 125.
                    output.put((b + (f - b) * m + 0.5f).toInt().toByte())
                }
                output.put(0xff.toByte())
            }
            output.rewind()
        }
    }
}
