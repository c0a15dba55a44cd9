/*
 * Holds typed references to the views of the room-and-time step of scheduling a meeting. These are
 * the room and start pickers, a duration block with an editor, a list of preset durations and the
 * resulting end time, plus a title and cancel and next buttons. The inflate methods create the
 * layout and hand its root to bind, which looks up nine children by id in a fixed order. bind
 * returns a binding holding all of them only when each lookup succeeds, and otherwise throws,
 * naming the first id not found. Lookup by id does not depend on visibility, so invisible or gone
 * views still satisfy bind.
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
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

/**
 * A binding for the fragment_meeting_schedule layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class FragmentMeetingScheduleBinding implements ViewBinding {

    /**
     * The top LinearLayout of the step, returned by getRoot.
     */
    private final LinearLayout rootView;

    /**
     * Leaves scheduling.
     */
    public final Button cancelButton;

    /**
     * The end that the start and the duration give.
     */
    public final TextView eventDurationEndTimeValue;

    /**
     * The duration, shown once a start is chosen.
     */
    public final LinearLayout eventDurationLayout;

    /**
     * The duration in minutes.
     */
    public final ChimeEditText eventDurationSetupEdit;

    /**
     * The durations to choose from.
     */
    public final RecyclerView eventSetupDurations;

    /**
     * The start; a tap picks it.
     */
    public final ChimeEditText eventStartDateView;

    /**
     * The room; a tap picks it.
     */
    public final ChimeEditText meetingRoomSelectView;

    /**
     * The step's title.
     */
    public final TextView meetingScheduleTitle;

    /**
     * Goes on to the title step.
     */
    public final Button nextButton;

    /**
     * Private: bind is the only caller, and it passes nine views it has checked to be non-null, so
     * no field of a binding is null.
     */
    private FragmentMeetingScheduleBinding(LinearLayout rootView, Button cancelButton, TextView eventDurationEndTimeValue, LinearLayout eventDurationLayout, ChimeEditText eventDurationSetupEdit, RecyclerView eventSetupDurations, ChimeEditText eventStartDateView, ChimeEditText meetingRoomSelectView, TextView meetingScheduleTitle, Button nextButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.eventDurationEndTimeValue = eventDurationEndTimeValue;
        this.eventDurationLayout = eventDurationLayout;
        this.eventDurationSetupEdit = eventDurationSetupEdit;
        this.eventSetupDurations = eventSetupDurations;
        this.eventStartDateView = eventStartDateView;
        this.meetingRoomSelectView = meetingRoomSelectView;
        this.meetingScheduleTitle = meetingScheduleTitle;
        this.nextButton = nextButton;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching.
     */
    public static @NonNull FragmentMeetingScheduleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull FragmentMeetingScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lends layout params only. The root is added to the parent below when
        // attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_meeting_schedule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull FragmentMeetingScheduleBinding bind(@NonNull View rootView) {
        // Updated before each of the nine lookups; if one fails, the break leaves that lookup's id
        // here. For example, it holds event_setup_durations when the durations list is absent,
        // even if the later views exist.
        int id;
        missingId:
        {
            id = R.id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) break missingId;

            id = R.id.event_duration_end_time_value;
            TextView eventDurationEndTimeValue = ViewBindings.findChildViewById(rootView, id);
            if (eventDurationEndTimeValue == null) break missingId;

            id = R.id.event_duration_layout;
            LinearLayout eventDurationLayout = ViewBindings.findChildViewById(rootView, id);
            if (eventDurationLayout == null) break missingId;

            // The start and room pickers and the duration editor are typed as ChimeEditText, so a
            // view of another class under these ids fails the assignment with a ClassCastException
            // rather than at the null check.
            id = R.id.event_duration_setup_edit;
            ChimeEditText eventDurationSetupEdit = ViewBindings.findChildViewById(rootView, id);
            if (eventDurationSetupEdit == null) break missingId;

            id = R.id.event_setup_durations;
            RecyclerView eventSetupDurations = ViewBindings.findChildViewById(rootView, id);
            if (eventSetupDurations == null) break missingId;

            id = R.id.event_start_date_view;
            ChimeEditText eventStartDateView = ViewBindings.findChildViewById(rootView, id);
            if (eventStartDateView == null) break missingId;

            id = R.id.meeting_room_select_view;
            ChimeEditText meetingRoomSelectView = ViewBindings.findChildViewById(rootView, id);
            if (meetingRoomSelectView == null) break missingId;

            id = R.id.meeting_schedule_title;
            TextView meetingScheduleTitle = ViewBindings.findChildViewById(rootView, id);
            if (meetingScheduleTitle == null) break missingId;

            id = R.id.next_button;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) break missingId;

            // Reached only after all nine lookups succeed; the cast requires the root to be a
            // LinearLayout.
            return new FragmentMeetingScheduleBinding((LinearLayout) rootView, cancelButton, eventDurationEndTimeValue, eventDurationLayout, eventDurationSetupEdit, eventSetupDurations, eventStartDateView, meetingRoomSelectView, meetingScheduleTitle, nextButton);
        }
        // getResourceName turns the numeric id into its package:id/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
