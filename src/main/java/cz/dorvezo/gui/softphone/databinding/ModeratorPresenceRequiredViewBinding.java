/*
 * Holds typed references to the two controls of the moderator-presence-required view: a button to
 * give up waiting and a join-muted checkbox. The inflate methods build the layout and pass its
 * root to bind. bind returns a binding only when both children are found by id; otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the moderator_presence_required_view layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ModeratorPresenceRequiredViewBinding implements ViewBinding {

    /**
     * The view's top LinearLayout, as cast in bind.
     */
    private final LinearLayout rootView;

    /**
     * Gives up waiting.
     */
    public final Button cancelMeetingView;

    /**
     * Join muted choice.
     */
    public final CheckBox joinAsMuted;

    private ModeratorPresenceRequiredViewBinding(
            LinearLayout rootView,
            Button cancelMeetingView,
            CheckBox joinAsMuted
    ) {
        this.rootView = rootView;
        this.cancelMeetingView = cancelMeetingView;
        this.joinAsMuted = joinAsMuted;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ModeratorPresenceRequiredViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ModeratorPresenceRequiredViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params only; attaching is done below on request and then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.moderator_presence_required_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ModeratorPresenceRequiredViewBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup. If cancel_meeting_view is missing, join_as_muted is
        // never looked up and the message names cancel_meeting_view.
        int id;
        missingId:
        {
            id = R.id.cancel_meeting_view;
            Button cancelMeetingView = ViewBindings.findChildViewById(rootView, id);
            if (cancelMeetingView == null) break missingId;

            id = R.id.join_as_muted;
            CheckBox joinAsMuted = ViewBindings.findChildViewById(rootView, id);
            if (joinAsMuted == null) break missingId;

            // The root must be a LinearLayout for this cast.
            return new ModeratorPresenceRequiredViewBinding((LinearLayout) rootView, cancelMeetingView, joinAsMuted);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
