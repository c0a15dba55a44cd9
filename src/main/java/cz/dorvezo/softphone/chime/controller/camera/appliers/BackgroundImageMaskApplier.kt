/*
 * Replaces the background with a fixed image, converted once at construction into the RGBA byte
 * layout the base class mixes. The same array is then returned for every frame, so the cost of the
 * conversion is paid only once. An image smaller than frameSize makes getPixels throw.
 */
package cz.dorvezo.softphone.chime.controller.camera.appliers

import android.content.Context
import android.graphics.Bitmap
import android.util.Size

/** Shows an image, already of frameSize, behind the person. */
class BackgroundImageMaskApplier(context: Context, frameSize: Size, image: Bitmap) :
    RenderScriptMaskApplier(context, frameSize) {

    private val pixels = ByteArray(frameSize.width * frameSize.height * 4).also { pixels ->
        val colors = IntArray(frameSize.width * frameSize.height)
        image.getPixels(colors, 0, frameSize.width, 0, 0, frameSize.width, frameSize.height)
        // Each ARGB int is split into R, G, B and A bytes, so 0xFF336699 is stored as 0x33, 0x66,
        // 0x99 and 0xFF.
        colors.forEachIndexed { i, color ->
            pixels[i * 4] = (color shr 16).toByte()
            pixels[i * 4 + 1] = (color shr 8).toByte()
            pixels[i * 4 + 2] = color.toByte()
            pixels[i * 4 + 3] = (color ushr 24).toByte()
        }
    }

    override fun background() = pixels
}
