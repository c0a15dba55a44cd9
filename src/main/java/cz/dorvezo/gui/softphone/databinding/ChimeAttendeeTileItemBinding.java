/*
 * Holds typed references to the seven views of one inflated chime_attendee_tile_item tree plus its
 * FrameLayout root. inflate builds the tree and passes it to bind. bind resolves the views by id,
 * from the video view down to the highlight, and constructs the binding only when every lookup
 * succeeds; otherwise it throws with the missing id's resource name. Nothing here sets text,
 * images or visibility; callers work on the exposed fields.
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
 * A binding for the chime_attendee_tile_item layout: an attendee's tile in the speaker view.
 */
public final class ChimeAttendeeTileItemBinding implements ViewBinding {

    private final FrameLayout rootView;

    /**
     * Typed as VideoStreamView. The generic result of findChildViewById is cast to this type on
     * assignment, so a view of another class under this id throws ClassCastException in bind.
     */
    public final VideoStreamView videoTileView;

    /**
     * For the plain View fields, bind only checks that a view with the id exists, so any View
     * subclass satisfies them.
     */
    public final View attendeeTileTopShadow;

    public final View attendeeTileBottomShadow;

    public final ImageView micView;

    public final SignalIndicatorView signalIndicatorView;

    public final TextView attendeeNameView;

    public final View activeStateHighlight;

    /**
     * Private, so the only way to get a binding is through bind, which passes no null argument.
     */
    private ChimeAttendeeTileItemBinding(
            FrameLayout rootView,
            VideoStreamView videoTileView,
            View attendeeTileTopShadow,
            View attendeeTileBottomShadow,
            ImageView micView,
            SignalIndicatorView signalIndicatorView,
            TextView attendeeNameView,
            View activeStateHighlight
    ) {
        this.rootView = rootView;
        this.videoTileView = videoTileView;
        this.attendeeTileTopShadow = attendeeTileTopShadow;
        this.attendeeTileBottomShadow = attendeeTileBottomShadow;
        this.micView = micView;
        this.signalIndicatorView = signalIndicatorView;
        this.attendeeNameView = attendeeNameView;
        this.activeStateHighlight = activeStateHighlight;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeAttendeeTileItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater gives the root the parent's layout params without attaching
     * it. The explicit addView then attaches only on request and needs a non-null parent.
     */
    public static @NonNull ChimeAttendeeTileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chime_attendee_tile_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull ChimeAttendeeTileItemBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump straight to the error path below, with id
        // left at the failing id. Reaching the return means all seven lookups found a view.
        missingId:
        {
            id = R.id.video_tile_view;
            VideoStreamView videoTileView = ViewBindings.findChildViewById(rootView, id);
            if (videoTileView == null) break missingId;

            id = R.id.attendee_tile_top_shadow;
            View attendeeTileTopShadow = ViewBindings.findChildViewById(rootView, id);
            if (attendeeTileTopShadow == null) break missingId;

            id = R.id.attendee_tile_bottom_shadow;
            View attendeeTileBottomShadow = ViewBindings.findChildViewById(rootView, id);
            if (attendeeTileBottomShadow == null) break missingId;

            id = R.id.mic_view;
            ImageView micView = ViewBindings.findChildViewById(rootView, id);
            if (micView == null) break missingId;

            id = R.id.signal_indicator_view;
            SignalIndicatorView signalIndicatorView = ViewBindings.findChildViewById(rootView, id);
            if (signalIndicatorView == null) break missingId;

            id = R.id.attendee_name_view;
            TextView attendeeNameView = ViewBindings.findChildViewById(rootView, id);
            if (attendeeNameView == null) break missingId;

            id = R.id.active_state_highlight;
            View activeStateHighlight = ViewBindings.findChildViewById(rootView, id);
            if (activeStateHighlight == null) break missingId;

            return new ChimeAttendeeTileItemBinding((FrameLayout) rootView, videoTileView, attendeeTileTopShadow, attendeeTileBottomShadow, micView, signalIndicatorView, attendeeNameView, activeStateHighlight);
        }
        // For example, if mic_view is absent, the first three lookups succeed and the fourth
        // breaks out. The exception message then ends with that id's full resource name, such as
        // ...:id/mic_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
