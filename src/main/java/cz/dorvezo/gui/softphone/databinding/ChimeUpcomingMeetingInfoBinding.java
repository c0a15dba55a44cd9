/*
 * Holds typed references to the views of the chime_upcoming_meeting_info layout: a title, a
 * description text, a titled attendees list, and cancel and share buttons. Either inflate method
 * builds the layout and hands its root to bind. bind finds each required child by id and either
 * returns a binding holding all six or throws, naming the first one that is absent. A binding can
 * also be made straight from an already inflated view through bind. The holder keeps no state
 * beyond these final references, so it stays tied to the view tree it was built from.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_upcoming_meeting_info layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeUpcomingMeetingInfoBinding implements ViewBinding {

    /**
     * The layout's top LinearLayout. bind casts the given root to this type, so a root of another
     * type fails there with a ClassCastException.
     */
    private final LinearLayout rootView;

    /**
     * Closes the info.
     */
    public final Button cancelView;

    /**
     * Shares the meeting.
     */
    public final Button shareView;

    /**
     * The attendees.
     */
    public final RecyclerView upcomingMeetingAttendeesView;

    /**
     * The attendees with their title.
     */
    public final LinearLayout upcomingMeetingInfoAttendeesLayout;

    /**
     * The user's description of the meeting.
     */
    public final TextView upcomingMeetingInfoText;

    /**
     * The event's title.
     */
    public final TextView upcomingMeetingInfoTitle;

    /**
     * Private so that only bind creates instances, and bind passes only views it has checked to be
     * non-null.
     */
    private ChimeUpcomingMeetingInfoBinding(LinearLayout rootView, Button cancelView, Button shareView, RecyclerView upcomingMeetingAttendeesView, LinearLayout upcomingMeetingInfoAttendeesLayout, TextView upcomingMeetingInfoText, TextView upcomingMeetingInfoTitle) {
        this.rootView = rootView;
        this.cancelView = cancelView;
        this.shareView = shareView;
        this.upcomingMeetingAttendeesView = upcomingMeetingAttendeesView;
        this.upcomingMeetingInfoAttendeesLayout = upcomingMeetingInfoAttendeesLayout;
        this.upcomingMeetingInfoText = upcomingMeetingInfoText;
        this.upcomingMeetingInfoTitle = upcomingMeetingInfoTitle;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    public static @NonNull ChimeUpcomingMeetingInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeUpcomingMeetingInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build layout params for the root; attaching
        // is left to the explicit addView below. parent must not be null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.chime_upcoming_meeting_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeUpcomingMeetingInfoBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; after a break it is the first id that was not
        // found, which the error message then names.
        int id;
        missingId:
        {
            id = R.id.cancel_view;
            Button cancelView = ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) break missingId;

            id = R.id.share_view;
            Button shareView = ViewBindings.findChildViewById(rootView, id);
            if (shareView == null) break missingId;

            id = R.id.upcoming_meeting_attendees_view;
            RecyclerView upcomingMeetingAttendeesView = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingAttendeesView == null) break missingId;

            id = R.id.upcoming_meeting_info_attendees_layout;
            LinearLayout upcomingMeetingInfoAttendeesLayout = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingInfoAttendeesLayout == null) break missingId;

            id = R.id.upcoming_meeting_info_text;
            TextView upcomingMeetingInfoText = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingInfoText == null) break missingId;

            id = R.id.upcoming_meeting_info_title;
            TextView upcomingMeetingInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingInfoTitle == null) break missingId;

            return new ChimeUpcomingMeetingInfoBinding((LinearLayout) rootView, cancelView, shareView, upcomingMeetingAttendeesView, upcomingMeetingInfoAttendeesLayout, upcomingMeetingInfoText, upcomingMeetingInfoTitle);
        }
        // getResourceName yields the full package:type/entry name, for example one ending in
        // id/share_view when the share button is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
