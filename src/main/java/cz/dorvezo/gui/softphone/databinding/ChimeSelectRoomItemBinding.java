/*
 * Binds the chime_select_room_item layout to its LinearLayout root and two TextViews. Inflate
 * builds the row and passes it to bind. Bind looks up main_text_view and then secondary_text_view,
 * and only with both in hand creates the binding. A missing one ends in an exception naming that
 * id, so callers never see a half-filled binding.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_select_room_item layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeSelectRoomItemBinding implements ViewBinding {

    /**
     * Same instance that getRoot returns, cast to LinearLayout in bind.
     */
    private final LinearLayout rootView;

    /**
     * The room's name, or its id.
     */
    public final TextView mainTextView;

    /**
     * The room's id under its name.
     */
    public final TextView secondaryTextView;

    /**
     * Called only from bind, after both TextViews were found.
     */
    private ChimeSelectRoomItemBinding(LinearLayout rootView, TextView mainTextView, TextView secondaryTextView) {
        this.rootView = rootView;
        this.mainTextView = mainTextView;
        this.secondaryTextView = secondaryTextView;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeSelectRoomItemBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is returned unattached and without layout params from any container.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeSelectRoomItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the inflater from attaching, and the next line attaches by hand, so
        // attachToParent true with a null parent is not allowed.
        View root = inflater.inflate(R.layout.chime_select_room_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeSelectRoomItemBinding bind(@NonNull View rootView) {
        int id;
        // Jumping out of this block skips the return. The surviving id tells the code below which
        // lookup failed.
        missingId:
        {
            id = R.id.main_text_view;
            TextView mainTextView = ViewBindings.findChildViewById(rootView, id);
            if (mainTextView == null) break missingId;

            id = R.id.secondary_text_view;
            TextView secondaryTextView = ViewBindings.findChildViewById(rootView, id);
            if (secondaryTextView == null) break missingId;

            // The LinearLayout cast is checked only here, after both children resolved.
            return new ChimeSelectRoomItemBinding((LinearLayout) rootView, mainTextView, secondaryTextView);
        }
        // For instance, a layout lacking secondary_text_view produces a name ending in
        // id/secondary_text_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
