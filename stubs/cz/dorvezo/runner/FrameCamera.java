// Stand-in for the phone's camera: a Robolectric shadow of android.hardware.Camera (listed in
// robolectric.properties) whose preview shows the picture a run or test set. Once the preview
// starts, that picture reaches the preview callback as one NV21 frame, as a camera's frames do.
package cz.dorvezo.runner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
@SuppressWarnings("deprecation")
public class FrameCamera extends ShadowCamera {
    private static Bitmap sFrame;

    /** What the camera sees from now on; null for nothing. */
    public static void setFrame(Bitmap frame) {
        sFrame = frame;
    }

    /** A QR code of the text printed on white paper, as it would be held before the camera. */
    public static Bitmap qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** The preview has the picture's size. */
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (sFrame != null) {
            parameters.setPreviewSize(sFrame.getWidth(), sFrame.getHeight());
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (sFrame != null) {
            byte[] frame = nv21(sFrame);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isPreviewing()) {
                    // Only this one frame comes, unlike a real camera, whose repeating preview
                    // callback gets every frame until the preview stops.
                    invokePreviewCallback(frame);
                }
            });
        }
    }

    /** The picture as NV21: its luminance plane, then the chroma planes at their neutral value. */
    private static byte[] nv21(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            frame[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
        }
        // The chroma stays neutral, so the frame is grey, unlike a real camera's.
        Arrays.fill(frame, pixels.length, frame.length, (byte) 128);
        return frame;
    }
}
