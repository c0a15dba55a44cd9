/*
 * Binds the chime_select_calendra_item layout, used as a row, to its LinearLayout root and two
 * TextViews. Inflate creates the row and calls bind. Bind fetches both TextViews by id and returns
 * a binding only when both exist, throwing with the missing id's name otherwise.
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
 * A binding for the chime_select_calendra_item layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeSelectCalendraItemBinding implements ViewBinding {

    /**
     * The row root, cast to LinearLayout by bind and returned by getRoot.
     */
    private final LinearLayout rootView;

    /**
     * The calendar's owner account.
     */
    public final TextView calendarEmail;

    /**
     * The calendar's name.
     */
    public final TextView calendarName;

    /**
     * Private; bind supplies every argument, none of them null.
     */
    private ChimeSelectCalendraItemBinding(
            LinearLayout rootView,
            TextView calendarEmail,
            TextView calendarName
    ) {
        this.rootView = rootView;
        this.calendarEmail = calendarEmail;
        this.calendarName = calendarName;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeSelectCalendraItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the row gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeSelectCalendraItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // For list rows, callers pass the container as parent with false, so the row gets the
        // container's layout params without being attached by this call.
        View root = inflater.inflate(R.layout.chime_select_calendra_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeSelectCalendraItemBinding bind(@NonNull View rootView) {
        int id;
        // A break leaves id on the failed lookup. Since calendar_email is checked before
        // calendar_name, it is the one named when both are absent.
        missingId:
        {
            id = R.id.calendar_email;
            TextView calendarEmail = ViewBindings.findChildViewById(rootView, id);
            if (calendarEmail == null) break missingId;

            id = R.id.calendar_name;
            TextView calendarName = ViewBindings.findChildViewById(rootView, id);
            if (calendarName == null) break missingId;

            // The root cast to LinearLayout comes after both lookups, so a wrong root type is
            // reported as a ClassCastException.
            return new ChimeSelectCalendraItemBinding((LinearLayout) rootView, calendarEmail, calendarName);
        }
        // The message uses the full package:id/entry resource name of the id that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
