/*
 * Binds the chime_home layout: a ScrollView root and eight views inside it, including
 * ChimeDualButton and ChimeEditText widgets, a RecyclerView and its enclosing LinearLayout.
 * inflate builds the tree and calls bind, which looks the views up by id one after another. bind
 * constructs the binding only when all eight are found and otherwise throws a NullPointerException
 * naming the first missing id. The fields are final, so each binding stays tied to the one view
 * tree it was created from.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cz.dorvezo.softphone.chime.widget.ChimeDualButton;
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_home layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeHomeBinding implements ViewBinding {

    /**
     * Returned by getRoot. bind casts its argument to ScrollView, so a layout with a different
     * root fails there with ClassCastException.
     */
    private final ScrollView rootView;

    /**
     * Joins the meeting whose id is typed.
     */
    public final Button chimeJoinButton;

    /**
     * Creates an instant meeting.
     */
    public final Button createMeetingSetupButton;

    /**
     * Starts (left) or shares (right) the personal meeting.
     */
    public final ChimeDualButton dualButtonView;

    /**
     * Title shown when there are no upcoming meetings.
     */
    public final TextView meetingActionsTitle;

    /**
     * The meeting id input.
     */
    public final ChimeEditText meetingIdView;

    /**
     * Schedules a meeting.
     */
    public final Button scheduleMeetingButton;

    /**
     * Today's upcoming meetings.
     */
    public final RecyclerView upcomingMeetingsView;

    /**
     * The upcoming meetings' section.
     */
    public final LinearLayout upcomingMeetingsViewLayout;

    /**
     * Private, and only bind calls it, after every argument has been found non-null.
     */
    private ChimeHomeBinding(
            ScrollView rootView,
            Button chimeJoinButton,
            Button createMeetingSetupButton,
            ChimeDualButton dualButtonView,
            TextView meetingActionsTitle,
            ChimeEditText meetingIdView,
            Button scheduleMeetingButton,
            RecyclerView upcomingMeetingsView,
            LinearLayout upcomingMeetingsViewLayout
    ) {
        this.rootView = rootView;
        this.chimeJoinButton = chimeJoinButton;
        this.createMeetingSetupButton = createMeetingSetupButton;
        this.dualButtonView = dualButtonView;
        this.meetingActionsTitle = meetingActionsTitle;
        this.meetingIdView = meetingIdView;
        this.scheduleMeetingButton = scheduleMeetingButton;
        this.upcomingMeetingsView = upcomingMeetingsView;
        this.upcomingMeetingsViewLayout = upcomingMeetingsViewLayout;
    }

    @Override
    public @NonNull ScrollView getRoot() {
        return rootView;
    }

    public static @NonNull ChimeHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the root is created detached.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater only uses parent for layout params. The root is
        // added below only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.chime_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeHomeBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.chime_join_button;
            Button chimeJoinButton = ViewBindings.findChildViewById(rootView, id);
            if (chimeJoinButton == null) break missingId;

            id = R.id.create_meeting_setup_button;
            Button createMeetingSetupButton = ViewBindings.findChildViewById(rootView, id);
            if (createMeetingSetupButton == null) break missingId;

            // The custom widget types are found like the others. The generic result is cast on
            // assignment, so a view of another class under dual_button_view or meeting_id_view
            // throws ClassCastException rather than breaking out.
            id = R.id.dual_button_view;
            ChimeDualButton dualButtonView = ViewBindings.findChildViewById(rootView, id);
            if (dualButtonView == null) break missingId;

            id = R.id.meeting_actions_title;
            TextView meetingActionsTitle = ViewBindings.findChildViewById(rootView, id);
            if (meetingActionsTitle == null) break missingId;

            id = R.id.meeting_id_view;
            ChimeEditText meetingIdView = ViewBindings.findChildViewById(rootView, id);
            if (meetingIdView == null) break missingId;

            id = R.id.schedule_meeting_button;
            Button scheduleMeetingButton = ViewBindings.findChildViewById(rootView, id);
            if (scheduleMeetingButton == null) break missingId;

            // The list and its enclosing layout are both required, each under its own id.
            id = R.id.upcoming_meetings_view;
            RecyclerView upcomingMeetingsView = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingsView == null) break missingId;

            id = R.id.upcoming_meetings_view_layout;
            LinearLayout upcomingMeetingsViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (upcomingMeetingsViewLayout == null) break missingId;

            return new ChimeHomeBinding((ScrollView) rootView, chimeJoinButton, createMeetingSetupButton, dualButtonView, meetingActionsTitle, meetingIdView, scheduleMeetingButton, upcomingMeetingsView, upcomingMeetingsViewLayout);
        }
        // For example, with meeting_actions_title missing, the first three lookups pass and the
        // fourth breaks out with id set to R.id.meeting_actions_title. That resource's full name
        // then ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
