package cz.dorvezo.qrcode

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import cz.dorvezo.app.Activity

/**
 * Shows the camera's preview and finishes with the texts of the QR codes in the first frame that
 * holds any, as a String ArrayList under the extra "qrcode". The camera permission must already
 * be granted.
 */
@Suppress("DEPRECATION") // android.hardware.Camera: the plainest preview with frames to decode
class QRCodeActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = SurfaceView(this)
        setContentView(preview)
        preview.holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    /** The preview starts once the surface has its size, and restarts when the size changes. */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val camera = camera ?: Camera.open() ?: return finish()
        this.camera = camera
        camera.stopPreview()
        camera.setPreviewDisplay(holder)
        camera.setPreviewCallback(this)
        camera.startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    private fun releaseCamera() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** Decodes the frame's luminance plane (NV21, the preview's default format). */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val results = try {
            QRCodeMultiReader().decodeMultiple(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            return
        }
        releaseCamera()
        setResult(RESULT_OK, Intent().putStringArrayListExtra("qrcode", ArrayList(results.map { it.text })))
        finish()
    }
}
