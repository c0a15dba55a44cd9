// Stand-in for ML Kit's selfie segmentation (not served), which finds the person with a trained
// model. Here the person is what stands out from the background: the background's brightness is
// the median of the image's border, and a pixel's confidence grows with its distance from it, full
// at FULL_CONFIDENCE_DISTANCE levels of luminance. The mask is turned upright by the image's
// rotation, as ML Kit's is. Media images of format YUV_420_888 only (their Y plane).
package com.google.mlkit.vision.segmentation;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Segmentation {
    static final float FULL_CONFIDENCE_DISTANCE = 48f;

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter() {
            @Override
            public Task<SegmentationMask> process(InputImage image) {
                // Options are ignored and the task comes back already complete, unlike ML Kit,
                // which runs its model asynchronously and also takes bitmap and byte-buffer
                // images.
                return Tasks.forResult(segment(image.getMediaImage(), image.getRotationDegrees()));
            }

            // Does nothing here; ML Kit's close releases the segmenter's resources.
            @Override
            public void close() {
            }
        };
    }

    private static SegmentationMask segment(Image image, int rotation) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer y = plane.getBuffer();
        int[] luma = new int[width * height];
        int[] border = new int[2 * (width + height)];
        int n = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int value = y.get(row * plane.getRowStride() + col * plane.getPixelStride()) & 0xff;
                luma[row * width + col] = value;
                if (row == 0 || col == 0 || row == height - 1 || col == width - 1) {
                    border[n++] = value;
                }
            }
        }
        java.util.Arrays.sort(border, 0, n);
        float background = border[n / 2];
        boolean turned = rotation == 90 || rotation == 270;
        int maskWidth = turned ? height : width;
        int maskHeight = turned ? width : height;
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        FloatBuffer mask = buffer.asFloatBuffer();
        for (int row = 0; row < maskHeight; row++) {
            for (int col = 0; col < maskWidth; col++) {
                // The image pixel that the clockwise turn by the rotation brings here.
                int x = rotation == 90 ? row : rotation == 180 ? width - 1 - col : rotation == 270 ? width - 1 - row : col;
                int z = rotation == 90 ? height - 1 - col : rotation == 180 ? height - 1 - row : rotation == 270 ? col : row;
                float distance = Math.abs(luma[z * width + x] - background);
                mask.put(Math.min(1f, distance / FULL_CONFIDENCE_DISTANCE));
            }
        }
        return new SegmentationMask(buffer, maskWidth, maskHeight);
    }
}
