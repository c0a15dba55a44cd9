/*
 * Uses a blur of the current camera frame as the background. The blur script reads rgba, which the
 * base class fills from each input before it calls background(). The script then writes into its
 * own allocation, which is copied into one reused byte array.
 */
package cz.dorvezo.softphone.chime.controller.camera.appliers

import android.content.Context
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.ScriptIntrinsicBlur
import android.util.Size

/** Shows the frame itself, blurred, behind the person. */
class BlurMaskApplier(context: Context, frameSize: Size) : RenderScriptMaskApplier(context, frameSize) {

    private val blurred = Allocation.createTyped(rs, rgba.type)
    private val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
        // A radius of 25 is the largest that ScriptIntrinsicBlur accepts.
        setRadius(25f)
        setInput(rgba)
    }
    private val pixels = ByteArray(frameSize.width * frameSize.height * 4)

    override fun background(): ByteArray {
        blur.forEach(blurred)
        blurred.copyTo(pixels)
        return pixels
    }

    /**
     * Frees its own RenderScript objects first, since super.destroy() then destroys rgba and the
     * context they were made in.
     */
    override fun destroy() {
        blur.destroy()
        blurred.destroy()
        super.destroy()
    }
}
