/*
 * Binds the chime_meeting_schedule_support_ui_dialog layout to a LinearLayout root, three Buttons
 * and one TextView. Both inflate forms end in bind, which checks the four ids in order and returns
 * a binding only if all resolve. Otherwise it throws with the name of the first absent id. The
 * binding only holds the views: what the buttons do is left to the code that uses it.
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
 * A binding for the chime_meeting_schedule_support_ui_dialog layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeMeetingScheduleSupportUiDialogBinding implements ViewBinding {

    /**
     * The dialog's root, cast by bind; getRoot returns this instance for use as the dialog
     * content.
     */
    private final LinearLayout rootView;

    /**
     * Closes the dialog.
     */
    public final Button cancelButton;

    /**
     * Closes the dialog.
     */
    public final Button closeButton;

    /**
     * Names the calendar app needed.
     */
    public final TextView meetingScheduleAppSupportDialogDescription;

    /**
     * Opens the calendar app in the store.
     */
    public final Button reviewButton;

    /**
     * Reached only from bind, after each of the four lookups succeeded.
     */
    private ChimeMeetingScheduleSupportUiDialogBinding(LinearLayout rootView, Button cancelButton, Button closeButton, TextView meetingScheduleAppSupportDialogDescription, Button reviewButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.meetingScheduleAppSupportDialogDescription = meetingScheduleAppSupportDialogDescription;
        this.reviewButton = reviewButton;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeMeetingScheduleSupportUiDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Yields an unattached root with no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeMeetingScheduleSupportUiDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to the next lines so that bind always receives the inflated root
        // itself. It requires a non-null parent if attachToParent is true.
        View root = inflater.inflate(R.layout.chime_meeting_schedule_support_ui_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeMeetingScheduleSupportUiDialogBinding bind(@NonNull View rootView) {
        int id;
        // The id lives outside the labeled block so that the throw below can report whichever
        // lookup broke out.
        missingId:
        {
            // Cancel is checked first, so if it and other ids are absent the message names
            // cancel_button.
            id = R.id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) break missingId;

            id = R.id.close_button;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            id = R.id.meeting_schedule_app_support_dialog_description;
            TextView meetingScheduleAppSupportDialogDescription = ViewBindings.findChildViewById(rootView, id);
            if (meetingScheduleAppSupportDialogDescription == null) break missingId;

            id = R.id.review_button;
            Button reviewButton = ViewBindings.findChildViewById(rootView, id);
            if (reviewButton == null) break missingId;

            // The root is cast to LinearLayout here; another root type raises ClassCastException,
            // not the missing-view exception.
            return new ChimeMeetingScheduleSupportUiDialogBinding((LinearLayout) rootView, cancelButton, closeButton, meetingScheduleAppSupportDialogDescription, reviewButton);
        }
        // The name comes back in package:id/entry form, such as one ending in id/review_button
        // when only the review button is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
