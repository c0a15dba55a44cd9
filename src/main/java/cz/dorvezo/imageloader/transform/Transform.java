package cz.dorvezo.imageloader.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * A change of shape applied to a loaded image.
 */
public abstract class Transform {
    /** The Glide transformation that applies it. */
    public abstract Transformation<Bitmap> get();
}
