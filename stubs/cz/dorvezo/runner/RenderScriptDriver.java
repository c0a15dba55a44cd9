// Stand-in for the phone's RenderScript driver (Robolectric's RenderScript only hands out ids) and
// ImageWriter, as shadows listed in robolectric.properties, with the members the background
// appliers call: an image queued by an ImageWriter on an Allocation's surface lands in that
// Allocation (its Y, U and V planes) and its buffer listener is called; ScriptIntrinsicYuvToRGB
// turns those planes into RGBA pixels, ScriptIntrinsicBlur blurs RGBA pixels with a box of its
// radius, copyTo gives the bytes.
package cz.dorvezo.runner;

import android.media.Image;
import android.media.ImageWriter;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public final class RenderScriptDriver {
    private RenderScriptDriver() {
    }

    /** An input Allocation's surface. */
    private static class InputSurface extends Surface {
        final Allocation allocation;

        InputSurface(Allocation allocation) {
            this.allocation = allocation;
        }
    }

    /** The pixels of an Allocation: RGBA, or for a YUV one the Y plane, then U and V at half size. */
    static byte[] data(Allocation allocation) {
        ShadowAllocation shadow = Shadow.extract(allocation);
        if (shadow.data == null) {
            shadow.data = new byte[allocation.getType().getX() * allocation.getType().getY() * 4];
        }
        return shadow.data;
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        @RealObject
        private Allocation real;
        private byte[] data;
        private byte[] queued;

        @Implementation
        protected Surface getSurface() {
            return new InputSurface(real);
        }

        @Implementation
        protected void ioReceive() {
            data = queued;
        }

        @Implementation
        protected void copyTo(byte[] bytes) {
            System.arraycopy(data(real), 0, bytes, 0, bytes.length);
        }
    }

    @Implements(ImageWriter.class)
    public static class ShadowImageWriter {
        private Allocation allocation;

        @Implementation
        protected void initializeImageWriter(Surface surface, int maxImages, boolean useSurfaceImageFormatInfo,
                int imageFormat, int hardwareBufferFormat, int dataSpace, int width, int height, long usage) {
            allocation = ((InputSurface) surface).allocation;
        }

        /** Copies the image's planes into the Allocation, gives the image back and tells the Allocation. */
        @Implementation
        protected void queueInputImage(Image image) {
            int w = image.getWidth(), h = image.getHeight();
            byte[] yuv = new byte[w * h + (w + 1) / 2 * ((h + 1) / 2) * 2];
            int i = 0;
            for (int p = 0; p < 3; p++) {
                Image.Plane plane = image.getPlanes()[p];
                int s = p == 0 ? 1 : 2;
                for (int y = 0; y < (h + s - 1) / s; y++) {
                    for (int x = 0; x < (w + s - 1) / s; x++) {
                        yuv[i++] = plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride());
                    }
                }
            }
            ((ShadowAllocation) Shadow.extract(allocation)).queued = yuv;
            image.close();
            Allocation.OnBufferAvailableListener listener = ReflectionHelpers.getField(allocation, "mBufferNotifier");
            listener.onBufferAvailable(allocation);
        }

        /**
         * This does nothing here, unlike the real close, which releases the writer and the images
         * it holds for the surface.
         */
        @Implementation
        protected void close() {
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowYuvToRGB {
        @RealObject
        private ScriptIntrinsicYuvToRGB real;

        /** BT.601 video-range YUV to RGBA. */
        @Implementation
        protected void forEach(Allocation out) {
            byte[] yuv = data(ReflectionHelpers.getField(real, "mInput")), rgba = data(out);
            int w = out.getType().getX(), h = out.getType().getY(), cw = (w + 1) / 2;
            for (int i = 0; i < w * h; i++) {
                int c = w * h + i / w / 2 * cw + i % w / 2;
                float l = 1.164f * ((yuv[i] & 255) - 16), u = (yuv[c] & 255) - 128;
                float v = (yuv[c + cw * ((h + 1) / 2)] & 255) - 128;
                float[] rgb = {l + 1.596f * v, l - 0.813f * v - 0.391f * u, l + 2.018f * u, 255};
                for (int k = 0; k < 4; k++) {
                    rgba[i * 4 + k] = (byte) Math.round(Math.max(0, Math.min(255, rgb[k])));
                }
            }
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowBlur {
        @RealObject
        private ScriptIntrinsicBlur real;
        private int radius = 5;

        @Implementation
        protected void setRadius(float radius) {
            // There is no range check here, while the real setRadius throws for a radius that is
            // not above 0 and at most 25.
            this.radius = Math.round(radius);
        }

        /** A box of (2 radius + 1) pixels along the rows, then along the columns, cut at the edges. */
        @Implementation
        protected void forEach(Allocation out) {
            int w = out.getType().getX(), h = out.getType().getY();
            byte[] rows = new byte[w * h * 4];
            blur(data(ReflectionHelpers.getField(real, "mInput")), rows, w, h, 4, w * 4);
            blur(rows, data(out), h, w, w * 4, 4);
        }

        private void blur(byte[] from, byte[] to, int length, int lines, int step, int lineStep) {
            for (int line = 0; line < lines; line++) {
                for (int i = 0; i < length; i++) {
                    int start = Math.max(0, i - radius), end = Math.min(length - 1, i + radius);
                    for (int c = 0; c < 4; c++) {
                        int sum = 0;
                        for (int k = start; k <= end; k++) {
                            sum += from[line * lineStep + k * step + c] & 255;
                        }
                        to[line * lineStep + i * step + c] = (byte) (sum / (end - start + 1));
                    }
                }
            }
        }
    }
}
