/*
 * Holds typed references to the views of the confirm step of scheduling a meeting: step title,
 * chosen room name, title and description editors, and back and schedule buttons. The inflate
 * methods create the layout and pass its root to bind. bind looks up all six children by id in a
 * fixed order and builds the binding only when every one is found; otherwise it throws a
 * NullPointerException that names the first missing id. Callers read and fill the views through
 * the public final fields.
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
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

/**
 * A binding for the fragment_meeting_confirm layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class FragmentMeetingConfirmBinding implements ViewBinding {

    /**
     * The top LinearLayout of the step; getRoot returns it so it can be placed in the screen.
     */
    private final LinearLayout rootView;

    /**
     * Goes back to the room and time step.
     */
    public final Button cancelButton;

    /**
     * The user's description of the meeting.
     */
    public final ChimeEditText eventDescriptionEdit;

    /**
     * The meeting's title.
     */
    public final ChimeEditText eventTitleEdit;

    /**
     * The room chosen.
     */
    public final TextView meetingRoomName;

    /**
     * The step's title.
     */
    public final TextView meetingScheduleTitle;

    /**
     * Schedules the meeting.
     */
    public final Button nextButton;

    /**
     * Only bind calls this, with views it has checked to be non-null.
     */
    private FragmentMeetingConfirmBinding(LinearLayout rootView, Button cancelButton, ChimeEditText eventDescriptionEdit, ChimeEditText eventTitleEdit, TextView meetingRoomName, TextView meetingScheduleTitle, Button nextButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.eventDescriptionEdit = eventDescriptionEdit;
        this.eventTitleEdit = eventTitleEdit;
        this.meetingRoomName = meetingRoomName;
        this.meetingScheduleTitle = meetingScheduleTitle;
        this.nextButton = nextButton;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent, so the root is neither given parent layout
     * params nor attached.
     */
    public static @NonNull FragmentMeetingConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull FragmentMeetingConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params here; attaching happens below when asked, which
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_meeting_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull FragmentMeetingConfirmBinding bind(@NonNull View rootView) {
        // Always the id of the latest lookup; a break leaves the failed id in it for the message
        // below.
        int id;
        missingId:
        {
            id = R.id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) break missingId;

            // Both editors are looked up as ChimeEditText, so a view of another class under that
            // id fails the assignment with a ClassCastException.
            id = R.id.event_description_edit;
            ChimeEditText eventDescriptionEdit = ViewBindings.findChildViewById(rootView, id);
            if (eventDescriptionEdit == null) break missingId;

            id = R.id.event_title_edit;
            ChimeEditText eventTitleEdit = ViewBindings.findChildViewById(rootView, id);
            if (eventTitleEdit == null) break missingId;

            id = R.id.meeting_room_name;
            TextView meetingRoomName = ViewBindings.findChildViewById(rootView, id);
            if (meetingRoomName == null) break missingId;

            id = R.id.meeting_schedule_title;
            TextView meetingScheduleTitle = ViewBindings.findChildViewById(rootView, id);
            if (meetingScheduleTitle == null) break missingId;

            id = R.id.next_button;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) break missingId;

            // Reached only when all six lookups succeeded; the root itself must be a LinearLayout
            // for the cast.
            return new FragmentMeetingConfirmBinding((LinearLayout) rootView, cancelButton, eventDescriptionEdit, eventTitleEdit, meetingRoomName, meetingScheduleTitle, nextButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
