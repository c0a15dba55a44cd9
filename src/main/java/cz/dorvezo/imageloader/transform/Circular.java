package cz.dorvezo.imageloader.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * A circle cut from the middle of the image.
 */
public class Circular extends Transform {
    @Override
    public Transformation<Bitmap> get() {
        // Each call returns a fresh CircleCrop.
        return new CircleCrop();
    }
}
