/*
 * Holds typed references to the three views of one upcoming-meeting row: its title and its info
 * and join buttons. The inflate methods build the layout and pass its root to bind. bind looks up
 * the children in order and returns a binding only when all three are found; otherwise it throws
 * with the missing id's resource name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_upcoming_meeting_item layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeUpcomingMeetingItemBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * Opens the event's info.
     */
    public final Button upcomingMeetingInfo;

    /**
     * Joins the event's meeting.
     */
    public final Button upcomingMeetingJoin;

    /**
     * The event's title.
     */
    public final TextView upcomingMeetingTitle;

    /**
     * Reached only from bind, after each view has been checked to be non-null.
     */
    private ChimeUpcomingMeetingItemBinding(
            LinearLayout rootView,
            Button upcomingMeetingInfo,
            Button upcomingMeetingJoin,
            TextView upcomingMeetingTitle
    ) {
        this.rootView = rootView;
        this.upcomingMeetingInfo = upcomingMeetingInfo;
        this.upcomingMeetingJoin = upcomingMeetingJoin;
        this.upcomingMeetingTitle = upcomingMeetingTitle;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeUpcomingMeetingItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeUpcomingMeetingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent serves only for layout params. The row is added to
        // the parent below only on request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.chime_upcoming_meeting_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeUpcomingMeetingItemBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up; when a lookup returns null, the break leaves it holding
        // that id. For example, it holds upcoming_meeting_join when join is missing, and the title
        // lookup never runs.
        int id;
        missingId:
        {
            id = R.id.upcoming_meeting_info;
            Button upcomingMeetingInfo = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingInfo == null) break missingId;

            id = R.id.upcoming_meeting_join;
            Button upcomingMeetingJoin = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingJoin == null) break missingId;

            id = R.id.upcoming_meeting_title;
            TextView upcomingMeetingTitle = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingTitle == null) break missingId;

            // The cast requires the layout's root to be a LinearLayout.
            return new ChimeUpcomingMeetingItemBinding((LinearLayout) rootView, upcomingMeetingInfo, upcomingMeetingJoin, upcomingMeetingTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException stands for the missing view; the order of the lookups decides
        // which id is reported when several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
