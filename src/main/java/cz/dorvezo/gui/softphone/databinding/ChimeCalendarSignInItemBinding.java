/*
 * Binds the chime_calendar_sign_in_item layout: the inflated LinearLayout root plus its sign-in
 * button and calendar name text, found by id once and kept in final fields. inflate hands the tree
 * to bind. bind returns a binding only when both views exist and otherwise throws a
 * NullPointerException naming the missing id.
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
 * A binding for the chime_calendar_sign_in_item layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeCalendarSignInItemBinding implements ViewBinding {

    /**
     * Returned by getRoot. bind casts its argument to LinearLayout, so the layout's root must be
     * one.
     */
    private final LinearLayout rootView;

    /**
     * Signs the calendar in or out.
     */
    public final Button calendarSignInButton;

    /**
     * The calendar's name.
     */
    public final TextView calendarTypeName;

    private ChimeCalendarSignInItemBinding(
            LinearLayout rootView,
            Button calendarSignInButton,
            TextView calendarTypeName
    ) {
        this.rootView = rootView;
        this.calendarSignInButton = calendarSignInButton;
        this.calendarTypeName = calendarTypeName;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeCalendarSignInItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated detached and without layout params derived from a
        // parent.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeCalendarSignInItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater never adds the view itself. Attaching
        // happens below only when asked, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.chime_calendar_sign_in_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeCalendarSignInItemBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Lookups run in this order. If the button is missing, the text is never searched and
            // the error names calendar_sign_in_button.
            id = R.id.calendar_sign_in_button;
            Button calendarSignInButton = ViewBindings.findChildViewById(rootView, id);
            if (calendarSignInButton == null) break missingId;

            id = R.id.calendar_type_name;
            TextView calendarTypeName = ViewBindings.findChildViewById(rootView, id);
            if (calendarTypeName == null) break missingId;

            return new ChimeCalendarSignInItemBinding((LinearLayout) rootView, calendarSignInButton, calendarTypeName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
