// Stand-in for a frame of the phone's camera as CameraX hands it on: a picture the run or test
// gives, as a YUV_420_888 image (full luminance plane, quarter chroma planes), with the rotation
// and time of a camera frame. Closing it is counted, as the camera counts the frames returned.
package cz.dorvezo.runner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;

/**
 * Turns the given bitmap into one YUV_420_888 frame with integer colour conversion: every pixel
 * gives a luminance byte, and only the top-left pixel of each 2×2 block gives the chroma bytes.
 * The CameraX proxy and the media image share the same three plane buffers.
 */
public class CameraFrame implements ImageProxy {
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final long timestamp;
    private final Plane[] planes = new Plane[3];
    private final Image image;
    private Rect cropRect;
    public int closed;

    /** The picture as the camera gives it, to be turned by rotationDegrees to stand upright. */
    public CameraFrame(Bitmap picture, int rotationDegrees, long timestamp) {
        width = picture.getWidth();
        height = picture.getHeight();
        this.rotationDegrees = rotationDegrees;
        this.timestamp = timestamp;
        cropRect = new Rect(0, 0, width, height);
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        int chromaWidth = (width + 1) / 2;
        ByteBuffer y = ByteBuffer.allocateDirect(width * height);
        ByteBuffer u = ByteBuffer.allocateDirect(chromaWidth * ((height + 1) / 2));
        ByteBuffer v = ByteBuffer.allocateDirect(u.capacity());
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[row * width + col];
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                y.put((byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                if (row % 2 == 0 && col % 2 == 0) {
                    u.put((byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                    v.put((byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                }
            }
        }
        planes[0] = new Plane(y.rewind(), width);
        planes[1] = new Plane(u.rewind(), chromaWidth);
        planes[2] = new Plane(v.rewind(), chromaWidth);
        image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return timestamp; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            @Override public void close() { CameraFrame.this.close(); }
        };
    }

    /**
     * Only counts the calls, and the buffers stay readable afterwards, unlike a camera frame,
     * whose close hands the image back to the camera.
     */
    @Override public void close() { closed++; }
    @Override public Rect getCropRect() { return cropRect; }
    @Override public void setCropRect(Rect rect) { cropRect = rect; }
    @Override public int getFormat() { return ImageFormat.YUV_420_888; }
    @Override public int getHeight() { return height; }
    @Override public int getWidth() { return width; }
    @Override public PlaneProxy[] getPlanes() { return planes; }
    @Override public Image getImage() { return image; }

    @Override
    public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return timestamp; }
            @Override public int getRotationDegrees() { return rotationDegrees; }
            @Override public void populateExifData(ExifData.Builder exifBuilder) { }
        };
    }

    /** One plane, both as CameraX and as the media image show it. */
    private static class Plane extends Image.Plane implements PlaneProxy {
        private final ByteBuffer buffer;
        private final int rowStride;

        Plane(ByteBuffer buffer, int rowStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return 1; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
