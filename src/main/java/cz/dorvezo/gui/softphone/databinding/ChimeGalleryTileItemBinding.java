/*
 * Binds the chime_gallery_tile_item layout, keeping the FrameLayout root and nine views of one
 * gallery tile in final fields. inflate builds the tree and calls bind, which resolves the nine
 * views by id in declaration order, from the container down to the highlight. bind calls the
 * private constructor only after the ninth lookup succeeds. A missing view ends the lookup at once
 * with a NullPointerException naming its id, so no half-filled binding exists. The binding never
 * changes the views; callers act on the public fields.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.data.VideoStreamView;
import cz.dorvezo.softphone.chime.widget.SignalIndicatorView;

/**
 * A binding for the chime_gallery_tile_item layout: an attendee's tile in the gallery.
 */
public final class ChimeGalleryTileItemBinding implements ViewBinding {

    private final FrameLayout rootView;

    /**
     * A FrameLayout inside the tile, separate from rootView. Both are exposed, with getRoot
     * returning the outer one.
     */
    public final FrameLayout galleryTileContainerView;

    /**
     * Typed as VideoStreamView. The result of findChildViewById is cast to this type when
     * assigned, so a different view class under this id throws ClassCastException in bind.
     */
    public final VideoStreamView galleryVideoTileView;

    public final View galleryTileTopShadow;

    public final View galleryTileBottomShadow;

    /**
     * This field and galleryMicViewAudio are two separate ImageViews, each with its own id, and
     * bind requires both to exist.
     */
    public final ImageView galleryMicViewVideo;

    public final SignalIndicatorView gallerySignalIndicatorView;

    public final ImageView galleryMicViewAudio;

    public final TextView galleryAttendeeNameView;

    public final View galleryActiveStateHighlight;

    private ChimeGalleryTileItemBinding(
            FrameLayout rootView,
            FrameLayout galleryTileContainerView,
            VideoStreamView galleryVideoTileView,
            View galleryTileTopShadow,
            View galleryTileBottomShadow,
            ImageView galleryMicViewVideo,
            SignalIndicatorView gallerySignalIndicatorView,
            ImageView galleryMicViewAudio,
            TextView galleryAttendeeNameView,
            View galleryActiveStateHighlight
    ) {
        this.rootView = rootView;
        this.galleryTileContainerView = galleryTileContainerView;
        this.galleryVideoTileView = galleryVideoTileView;
        this.galleryTileTopShadow = galleryTileTopShadow;
        this.galleryTileBottomShadow = galleryTileBottomShadow;
        this.galleryMicViewVideo = galleryMicViewVideo;
        this.gallerySignalIndicatorView = gallerySignalIndicatorView;
        this.galleryMicViewAudio = galleryMicViewAudio;
        this.galleryAttendeeNameView = galleryAttendeeNameView;
        this.galleryActiveStateHighlight = galleryActiveStateHighlight;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching.
     */
    public static @NonNull ChimeGalleryTileItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeGalleryTileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the parent only provides layout params. attachToParent true
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.chime_gallery_tile_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull ChimeGalleryTileItemBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id set to the failing id. The code
        // after the block runs only through such a break, since the last statement inside returns.
        missingId:
        {
            id = R.id.gallery_tile_container_view;
            FrameLayout galleryTileContainerView = ViewBindings.findChildViewById(rootView, id);
            if (galleryTileContainerView == null) break missingId;

            id = R.id.gallery_video_tile_view;
            VideoStreamView galleryVideoTileView = ViewBindings.findChildViewById(rootView, id);
            if (galleryVideoTileView == null) break missingId;

            id = R.id.gallery_tile_top_shadow;
            View galleryTileTopShadow = ViewBindings.findChildViewById(rootView, id);
            if (galleryTileTopShadow == null) break missingId;

            id = R.id.gallery_tile_bottom_shadow;
            View galleryTileBottomShadow = ViewBindings.findChildViewById(rootView, id);
            if (galleryTileBottomShadow == null) break missingId;

            id = R.id.gallery_mic_view_video;
            ImageView galleryMicViewVideo = ViewBindings.findChildViewById(rootView, id);
            if (galleryMicViewVideo == null) break missingId;

            id = R.id.gallery_signal_indicator_view;
            SignalIndicatorView gallerySignalIndicatorView = ViewBindings.findChildViewById(rootView, id);
            if (gallerySignalIndicatorView == null) break missingId;

            // For example, if only gallery_mic_view_audio is absent, six lookups succeed and this
            // one breaks out. The exception message then ends with ...:id/gallery_mic_view_audio.
            id = R.id.gallery_mic_view_audio;
            ImageView galleryMicViewAudio = ViewBindings.findChildViewById(rootView, id);
            if (galleryMicViewAudio == null) break missingId;

            id = R.id.gallery_attendee_name_view;
            TextView galleryAttendeeNameView = ViewBindings.findChildViewById(rootView, id);
            if (galleryAttendeeNameView == null) break missingId;

            id = R.id.gallery_active_state_highlight;
            View galleryActiveStateHighlight = ViewBindings.findChildViewById(rootView, id);
            if (galleryActiveStateHighlight == null) break missingId;

            return new ChimeGalleryTileItemBinding((FrameLayout) rootView, galleryTileContainerView, galleryVideoTileView, galleryTileTopShadow, galleryTileBottomShadow, galleryMicViewVideo, gallerySignalIndicatorView, galleryMicViewAudio, galleryAttendeeNameView, galleryActiveStateHighlight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
