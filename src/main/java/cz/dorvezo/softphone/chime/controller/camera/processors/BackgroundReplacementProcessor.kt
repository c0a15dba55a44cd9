/*
 * Replaces the camera background with a bundled asset image. The image is decoded, rotated to
 * match the frame rotation, and then cropped and scaled to the frame size before it goes to the
 * mask applier. It is reloaded each time the base class rebuilds the applier.
 */
package cz.dorvezo.softphone.chime.controller.camera.processors

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.softphone.chime.controller.camera.appliers.BackgroundImageMaskApplier
import cz.dorvezo.softphone.chime.controller.camera.appliers.RenderScriptMaskApplier

import java.io.IOException
import java.io.InputStream

class BackgroundReplacementProcessor: RenderScriptSegmenterProcessor() {

    private val LOG = Log(BackgroundReplacementProcessor::class.java)

    override fun createApplier(): RenderScriptMaskApplier {
        val androidContext = AndroidUtil.getContext()
        return BackgroundImageMaskApplier(androidContext, frameSize, loadBackgroundImage())
    }

    private fun loadBackgroundImage(): Bitmap {
        val assets = AndroidUtil.getAssets()
        var inputStream: InputStream? = null
        try {
            inputStream = assets.open("segmentation_bg.png");
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val image = inputStream.use { BitmapFactory.decodeStream(it) }
        // The image is turned first so that the crop below uses the rotated width and height.
        val rotatedImage = applyRotation(image, rotation)
        // extractThumbnail center-crops to the frame's aspect ratio and scales to exactly
        // frameSize.width by frameSize.height.
        return ThumbnailUtils.extractThumbnail(rotatedImage, frameSize.width, frameSize.height)
    }

    private fun applyRotation(originalBitmap: Bitmap, rotation: Int): Bitmap {
        // Rotation 0 flips the image upside down, 90 turns it counterclockwise and 270 turns it
        // clockwise. Rotation 180 and any other value keep the original bitmap.
        return when (rotation) {
            0 -> rotateBitmap(originalBitmap, 180f)
            90 -> rotateBitmap(originalBitmap, -90f)
            270 -> rotateBitmap(originalBitmap, 90f)
            else -> originalBitmap
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering smooths the rotated pixels, and a 90-degree turn swaps the new bitmap's width
        // and height.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

}
