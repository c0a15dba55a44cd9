// Stand-in for ML Kit's selfie segmentation (not served): a segmenter client.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface Segmenter {
    Task<SegmentationMask> process(InputImage image);

    void close();
}
