/*
 * Wraps one inflated activity_meeting_schedule view tree in an object that holds typed references
 * to its root and four views, so callers do not look them up again. Either inflate method builds
 * the tree and hands it to bind. bind finds each view by id in a fixed order and calls the private
 * constructor only when all four are found; otherwise it throws a NullPointerException naming the
 * first missing id. The fields are final and set once, so a binding stays tied to the tree it was
 * built from.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the activity_meeting_schedule layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ActivityMeetingScheduleBinding implements ViewBinding {

    /**
     * Returned by getRoot. bind casts the view it is given to FrameLayout, so a layout with any
     * other root type fails there with ClassCastException.
     */
    private final FrameLayout rootView;

    /**
     * The success screen.
     */
    public final LinearLayout chimeScheduleMeetingCompleteLayout;

    /**
     * Ends scheduling.
     */
    public final Button confirmButton;

    /**
     * Holds the step shown.
     */
    public final FrameLayout meetingScheduleContainer;

    /**
     * Shows the scheduled event in the calendar app.
     */
    public final Button reviewButton;

    private ActivityMeetingScheduleBinding(FrameLayout rootView, LinearLayout chimeScheduleMeetingCompleteLayout, Button confirmButton, FrameLayout meetingScheduleContainer, Button reviewButton) {
        this.rootView = rootView;
        this.chimeScheduleMeetingCompleteLayout = chimeScheduleMeetingCompleteLayout;
        this.confirmButton = confirmButton;
        this.meetingScheduleContainer = meetingScheduleContainer;
        this.reviewButton = reviewButton;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull ActivityMeetingScheduleBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing no parent and no attaching, so the root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    public static @NonNull ActivityMeetingScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, so parent only supplies layout params and the
        // view is added below. A null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_meeting_schedule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ActivityMeetingScheduleBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.chime_schedule_meeting_complete_layout;
            LinearLayout chimeScheduleMeetingCompleteLayout = ViewBindings.findChildViewById(rootView, id);
            if (chimeScheduleMeetingCompleteLayout == null) break missingId;

            id = R.id.confirm_button;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) break missingId;

            id = R.id.meeting_schedule_container;
            FrameLayout meetingScheduleContainer = ViewBindings.findChildViewById(rootView, id);
            if (meetingScheduleContainer == null) break missingId;

            id = R.id.review_button;
            Button reviewButton = ViewBindings.findChildViewById(rootView, id);
            if (reviewButton == null) break missingId;

            return new ActivityMeetingScheduleBinding((FrameLayout) rootView, chimeScheduleMeetingCompleteLayout, confirmButton, meetingScheduleContainer, reviewButton);
        }
        // id still holds the id being looked up when the block was left, such as
        // R.id.confirm_button if that lookup returned null. The message therefore names exactly
        // the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
