package cz.dorvezo.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.contact.Contact;
import cz.dorvezo.contact.ContactFilterHelper;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.transform.Circular;
import cz.dorvezo.imageloader.transform.Rounded;
import cz.dorvezo.imageloader.transform.Transform;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;
import cz.dorvezo.libsoftphone.filestorage.FileUtil;
import cz.dorvezo.libsoftphone.internal.MediaType;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.graphics.drawable.AvatarDrawable;
import cz.dorvezo.softphone.graphics.drawable.DrawableUtil;
import cz.dorvezo.softphone.quickdial.QuickDialItem;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.util.Units;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Loads and transforms an image or drawable from various sources and into various targets.
 */
public class ImageLoader {
    private final RequestManager mGlide;

    public ImageLoader(RequestManager glide) {
        mGlide = glide;
    }

    /**
     * Loads drawables that should be set for the specified event stream.
     */
    public void loadEventStreamDrawables(EventStream stream, DrawablesLoadListener listener) {
        new EventStreamDrawableLoader(stream, this, listener).load();
    }

    /**
     * Loads an avatar for the contact resolved using the party's contact priorities or null.
     */
    public void loadStreamPartyAvatar(StreamParty party, boolean isWideAvatar, Integer forcedSizePx, BitmapLoadListener listener) {
        // A forced size takes priority over isWideAvatar for quick-dial items; for contacts, both
        // are passed on. Every path reports to the listener exactly once, with null when no source
        // gives an avatar.
        switch (party.resolveContactPriority(null)) {
            case "qd":
                QuickDialItem item = QuickDialUtil.getStorage().getItem(party.quickDialRecordId);
                if (item != null) {
                    if (forcedSizePx != null) {
                        loadQuickDialAvatar(item, forcedSizePx, listener);
                    } else {
                        loadQuickDialAvatar(item, isWideAvatar, listener);
                    }
                } else {
                    listener.onBitmapLoadFinished(null);
                }
                break;
            case "contacts":
            case "smartContacts":
                loadContactAvatar(party.contactId, isWideAvatar, forcedSizePx, listener);
                break;
            default:
                listener.onBitmapLoadFinished(null);
        }
    }

    /**
     * Loads an avatar for the contact resolved using the party's contact priorities or null.
     */
    public void loadStreamPartyAvatar(StreamParty party, boolean isWideAvatar, BitmapLoadListener listener) {
        switch (party.resolveContactPriority(null)) {
            case "qd":
                loadQuickDialAvatar(party.quickDialRecordId, isWideAvatar, listener);
                break;
            case "contacts":
            case "smartContacts":
                loadContactAvatar(party.contactId, isWideAvatar, listener);
                break;
            default:
                listener.onBitmapLoadFinished(null);
        }
    }

    /**
     * Loads an avatar for the contact with given ID or null.
     */
    public void loadContactAvatar(ContactId contactId, boolean forceLoadingLargePhoto, BitmapLoadListener listener) {
        loadContactAvatar(contactId, forceLoadingLargePhoto, null, listener);
    }

    public void loadNotificationAvatar(StreamParty party, boolean isWideAvatar, BitmapLoadListener listener) {
        // The notification size is fixed at 40 dp, converted to pixels for the current display.
        loadStreamPartyAvatar(party, isWideAvatar, Units.dp(NOTIFICATION_PICTURE_SIZE_DP), listener);
    }

    /**
     * Loads an avatar for the contact with given ID or null.
     */
    public void loadContactAvatar(ContactId contactId, boolean forceLoadingLargePhoto, Integer forcedSizePx, BitmapLoadListener listener) {
        Json.Dict dict;
        // Contacts from sources the filter rejects are treated like missing ones and report null
        // instead of being looked up.
        if (contactId != null && ContactFilterHelper.isValidContactSource(contactId.source))
            dict = Instance.Contacts.get(contactId);
        else
            dict = null;

        if (dict != null) {
            loadContactAvatar(new Contact(dict), forceLoadingLargePhoto, forcedSizePx, listener);
        } else {
            listener.onBitmapLoadFinished(null);
        }
    }

    /**
     * Loads an avatar of the specified contact or null.
     *
     * @param forceLoadingLargePhoto if true, a large photo is loaded if available.
     */
    public void loadContactAvatar(Contact contact, boolean forceLoadingLargePhoto, BitmapLoadListener bitmapLoadListener) {
        loadContactAvatar(contact, forceLoadingLargePhoto, null, bitmapLoadListener);
    }

    /**
     * Loads an avatar of the specified contact or null.
     *
     * @param forceLoadingLargePhoto if true, a large photo is loaded if available.
     */
    public void loadContactAvatar(Contact contact, boolean forceLoadingLargePhoto, Integer forcedSizePx, BitmapLoadListener bitmapLoadListener) {
        // The chosen path is not checked for existence here; a missing file ends up as a null URI
        // or a failed load, and both report null.
        File avatar = forceLoadingLargePhoto ? contact.getLargePhotoPath() : contact.getPhotoPath();
        Uri fileUri = FileStorageManager.get().getUri(avatar);
        loadImage(fileUri, forcedSizePx, bitmapLoadListener);
    }

    /**
     * Loads an avatar of a quickdial with the given recordId.
     */
    public void loadQuickDialAvatar(String recordId, boolean loadLargePhoto, BitmapLoadListener listener) {
        loadQuickDialAvatar(QuickDialUtil.getStorage().getItem(recordId), loadLargePhoto, listener);
    }

    /**
     * Loads an avatar of the specified quickdial.
     */
    public void loadQuickDialAvatar(QuickDialItem item, boolean loadLargePhoto, BitmapLoadListener listener) {
        // A large photo is sized to the full screen width, otherwise to the quick-dial icon
        // dimension; this width becomes the square override size of the load.
        int width = loadLargePhoto ? AndroidUtil.getScreenWidth() : (int) AndroidUtil.getResources().getDimension(R.dimen.dimen_qd_icon);
        if (item != null) {
            loadQuickDialAvatar(item, width, listener);
        } else {
            listener.onBitmapLoadFinished(null);
        }
    }

    /**
     * Loads an avatar of the specified quickdial.
     */
    public void loadQuickDialAvatar(QuickDialItem item, int width, BitmapLoadListener listener) {
        // Items without a stored file ID have no avatar, so the listener gets null without any
        // load starting.
        if (TextUtils.isEmpty(item.getFileId())) {
            listener.onBitmapLoadFinished(null);
            return;
        }
        File avatar = SoftphoneGuiContext.instance().pathFromId(item.getFileId(), item.getFileExt());
        loadImage(FileStorageManager.get().getUri(avatar), width, listener);
    }

    /**
     * Loads an image located at the given URI.
     * Will not load preview image, use {@link #loadPreview(Uri, Drawable, ImageView, Size, Transform, ImageViewLoadListener)} instead.
     *
     * @param targetSize optional target size for results
     */
    public void loadImage(Uri uri, Integer targetSize, BitmapLoadListener imageLoadListener) {
        if (uri == null) {
            imageLoadListener.onBitmapLoadFinished(null);
            return;
        }

        // The disk cache is skipped, so changed avatar files are always read fresh rather than
        // served from an older cached copy.
        RequestBuilder<Bitmap> builder = mGlide
                .asBitmap()
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (targetSize != null) {
            // override with one value requests a square target of targetSize by targetSize pixels.
            builder.override(targetSize);
        }
        builder
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageLoadListener.onBitmapLoadFinished(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable error) {
                        imageLoadListener.onBitmapLoadFinished(null);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

    }

    /**
     * Loads an image as a Bitmap located at the given URI in a worker thread.
     * Returns null when called on the main thread or when loading fails.
     *
     * @param targetSize target size for results
     */
    public Bitmap loadImageInWorker(Uri uri, Size targetSize) {
        // A blocking get on the main thread would freeze the UI, so the call returns null there
        // instead of waiting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            return null;

        Bitmap bitmap;

        try {
            bitmap = mGlide
                    .asBitmap()
                    .load(uri)
                    .submit(targetSize.getWidth(), targetSize.getHeight())
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Loads an image or a preview video thumbnail located at the given file into given target and applies the transform.
     * Will load preview thumbnail for videos, animation support for gifs.
     *
     * @param targetSize optional target size for loaded image
     */
    public void loadPreview(File file, Drawable placeholder, ImageView target, @Nullable Size targetSize, @Nullable Transform transform, ImageViewLoadListener imageViewLoadListener) {
        loadPreviewInternal(file, placeholder, target, targetSize, transform, imageViewLoadListener);
    }

    /**
     * Loads an image or a preview video thumbnail located at the given uri into given target and applies the transform.
     * Will load preview thumbnail for videos, animation support for gifs.
     *
     * @param targetSize optional target size for loaded image
     */
    public void loadPreview(Uri uri, Drawable placeholder, ImageView target, @Nullable Size targetSize, @Nullable Transform transform, ImageViewLoadListener imageViewLoadListener) {
        loadPreviewInternal(uri, placeholder, target, targetSize, transform, imageViewLoadListener);
    }

    private void loadPreviewInternal(Object fileOrUri, Drawable placeholder, ImageView target, @Nullable Size targetSize, @Nullable Transform transform, ImageViewLoadListener imageViewLoadListener) {
        // Clearing first cancels any earlier request bound to this view, so a slow older load
        // cannot overwrite the new image or placeholder; the custom target of an earlier preview
        // is kept in a tag of the view.
        mGlide.clear(target);
        mGlide.clear((CustomTarget) target.getTag(R.id.image_loader_preview_target));
        if (placeholder != null) {
            // The placeholder gets the same transform by hand, so its shape matches the final
            // image while loading.
            target.setImageDrawable(transform != null ? applyTransform(placeholder, transform) : placeholder);
        }

        // Any other source type fails at once, but the placeholder stays shown.
        if (!(fileOrUri instanceof File || fileOrUri instanceof Uri)) {
            imageViewLoadListener.onImageViewLoadFinished(target, false);
            return;
        }

        // GIF detection goes by file name suffix and is case sensitive, so ".GIF" loads as a still
        // bitmap.
        boolean isGif = fileOrUri instanceof File ? ((File) fileOrUri).getName().endsWith(".gif") : FileUtil.getFileNameFromUri(AndroidUtil.getContext(), (Uri) fileOrUri).endsWith(".gif");
        MediaType type = MediaType.fromMimeType(fileOrUri instanceof File ? MediaUtils.getMimeType((File) fileOrUri) : MediaUtils.getMimeType((Uri) fileOrUri));
        boolean isVideo = type == MediaType.VIDEO;

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

        if (transform != null) {
            options.transform(transform.get());
        }
        if (targetSize != null) {
            options.override(targetSize.getWidth(), targetSize.getHeight());
        }

        RequestBuilder builder = isGif
                ? mGlide.asGif().apply(options).load(fileOrUri)
                : mGlide.asBitmap().apply(options).load(fileOrUri);

        CustomTarget previewTarget = isGif
                ? new CustomTarget<GifDrawable>() {
            @Override
            public void onResourceReady(@NonNull GifDrawable gifDrawable, @Nullable Transition<? super GifDrawable> transition) {
                // Clearing again drops the view's own request before the image is set directly,
                // because these custom targets are not the ImageView itself.
                mGlide.clear(target);
                // Stopping before setting and then starting makes the animation begin from a known
                // state once it is attached to the view.
                gifDrawable.stop();
                target.setImageDrawable(gifDrawable);
                gifDrawable.start();
                imageViewLoadListener.onImageViewLoadFinished(target, true);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                imageViewLoadListener.onImageViewLoadFinished(target, false);
            }
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        }
                : new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mGlide.clear(target);
                if (isVideo) {
                    // Overlay a play button on a circular background over the video thumbnail
                    Bitmap button = AvatarDrawable.drawableToBitmap(AndroidUtil.getDrawable(R.drawable.ic_play_arrow_24px));

                    // The circle is 10% wider than the play icon; for a 24 px icon, 24 * 1.1 =
                    // 26.4, truncated to 26 px.
                    int radius = (int) (button.getWidth() * 1.1f);

                    Bitmap circle = DrawableUtil.getColorBitmap(AndroidUtil.getResources().getColor(R.color.play_video_btn_bg_color), radius);
                    circle = DrawableUtil.getCircleCropBitmap(circle);

                    Drawable drawable = new BitmapDrawable(AndroidUtil.getResources(), DrawableUtil.mergeOverlayImage(bitmap, circle, button));

                    target.setImageDrawable(drawable);
                } else {
                    target.setImageDrawable(new BitmapDrawable(AndroidUtil.getResources(), bitmap));
                }

                imageViewLoadListener.onImageViewLoadFinished(target, true);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                imageViewLoadListener.onImageViewLoadFinished(target, false);
            }
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };

        target.setTag(R.id.image_loader_preview_target, builder.into(previewTarget));
    }

    /**
     * Only Rounded and Circular are drawn by hand here; any other transform returns the drawable
     * unchanged. For Rounded, only the first and last rounding values are used.
     */
    public static Drawable applyTransform(Drawable drawable, Transform transform) {
        Bitmap bitmap = null;
        if (transform instanceof Rounded) {
            int[] rounding = ((Rounded) transform).getRounding();
            bitmap = DrawableUtil.getRoundedCornerBitmap(drawable, rounding[0], rounding[rounding.length - 1]);
        }
        if (transform instanceof Circular) {
            bitmap = DrawableUtil.getCircleCropBitmap(drawable);
        }
        return bitmap != null
                ? new BitmapDrawable(AndroidUtil.getResources(), bitmap)
                : drawable;
    }

    public RequestBuilder<Drawable> load(String uri) {
        return mGlide.load(uri);
    }

    public RequestBuilder<Drawable> load(File file) {
        return mGlide.load(file);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return mGlide.asBitmap();
    }

    public interface BitmapLoadListener {
        void onBitmapLoadFinished(Bitmap bitmap);
    }

    public interface DrawablesLoadListener {
        void onDrawablesLoadingFinished(Drawable[] drawables);
    }

    public interface ImageViewLoadListener {
        void onImageViewLoadFinished(ImageView imageView, boolean success);
    }

    private final static int NOTIFICATION_PICTURE_SIZE_DP = 40;
}
