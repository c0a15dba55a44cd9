package cz.dorvezo.imageloader.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

/**
 * Rounded corners: the radii in pixels from the top left clockwise; one radius serves all four.
 */
public class Rounded extends Transform {
    private final int[] mRounding;

    public Rounded(int... rounding) {
        mRounding = rounding;
    }

    public int[] getRounding() {
        return mRounding;
    }

    @Override
    public Transformation<Bitmap> get() {
        int n = mRounding.length;
        // Needs at least one radius. For example, (8) rounds every corner by 8, and (8, 0) gives
        // 8, 0, 8, 0.
        return new GranularRoundedCorners(mRounding[0], mRounding[1 % n], mRounding[2 % n], mRounding[n - 1]);
    }
}
