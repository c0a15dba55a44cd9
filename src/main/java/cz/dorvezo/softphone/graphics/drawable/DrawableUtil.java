package cz.dorvezo.softphone.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps made from colours and drawables.
 */
public class DrawableUtil {
    /** A square of the colour, size pixels wide. */
    public static Bitmap getColorBitmap(int color, int size) {
        // size must be positive, because createBitmap throws for 0 or less.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The largest circle in the middle of the bitmap; outside it is transparent. */
    public static Bitmap getCircleCropBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A radius of half the side turns the rounded square into a circle. A 200x100 bitmap gives
        // a 100 px circle, with its middle kept and its sides cut off.
        return clip(bitmap, size, size, size / 2f, size / 2f);
    }

    public static Bitmap getCircleCropBitmap(Drawable drawable) {
        return getCircleCropBitmap(AvatarDrawable.drawableToBitmap(drawable));
    }

    /** The drawable with its corners rounded by the radii. */
    public static Bitmap getRoundedCornerBitmap(Drawable drawable, int radiusX, int radiusY) {
        Bitmap bitmap = AvatarDrawable.drawableToBitmap(drawable);
        return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(), radiusX, radiusY);
    }

    /** The overlay drawn centred over the background, and both centred over the image. */
    public static Bitmap mergeOverlayImage(Bitmap image, Bitmap background, Bitmap overlay) {
        // Draws on a mutable copy, so the image passed in is left as it was. The background goes
        // first so the overlay lies on top.
        Bitmap merged = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        for (Bitmap layer : new Bitmap[]{background, overlay}) {
            // The offset is negative when a layer is larger than the image, so the layer is cut
            // evenly on both sides.
            canvas.drawBitmap(layer, (merged.getWidth() - layer.getWidth()) / 2f,
                    (merged.getHeight() - layer.getHeight()) / 2f, null);
        }
        return merged;
    }

    private static Bitmap clip(Bitmap bitmap, int width, int height, float radiusX, float radiusY) {
        Bitmap clipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shape is drawn first. SRC_IN then keeps the bitmap only where the shape is, and
        // anti-aliasing softens the edge.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radiusX, radiusY, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the source: width 200 into a width of 100 starts at -50, cutting 50 from each
        // side.
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f, paint);
        return clipped;
    }
}
