/*
 * Binds the chime_meeting_info layout to typed references under a LinearLayout root: a cancel
 * Button, a TextView, four ChimeInfoRowView rows, a LinearLayout and a RecyclerView. Inflate
 * produces the tree, then bind resolves all eight ids in a fixed order. Bind constructs the
 * binding only when every one is present and otherwise throws, naming the first id that is absent.
 * Inflate is offered only in its three-argument form, so callers always pass a parent choice and
 * an attach flag.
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
import cz.dorvezo.softphone.chime.widget.ChimeInfoRowView;

/**
 * A binding for the chime_meeting_info layout, the meeting room's details.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeMeetingInfoBinding implements ViewBinding {

    /**
     * The root that bind cast to LinearLayout; getRoot returns it.
     */
    private final LinearLayout rootView;

    public final Button cancelView;

    /**
     * One of four ChimeInfoRowView fields. Each is matched only by id, so this class relies on
     * nothing in that widget's own code.
     */
    public final ChimeInfoRowView meetingIdView;

    /**
     * The room's name, shown when it has one.
     */
    public final TextView nameView;

    public final ChimeInfoRowView passwordView;

    public final ChimeInfoRowView pstnPasswordView;

    public final ChimeInfoRowView pstnPinView;

    /**
     * The dial-in numbers with their title.
     */
    public final LinearLayout pstnNumbersLayout;

    /**
     * This list is found from the root, not through pstnNumbersLayout, so callers reach it
     * directly wherever it sits inside the tree.
     */
    public final RecyclerView pstnNumbersView;

    /**
     * Private, so bind is the only way to obtain an instance, and it passes only non-null views.
     */
    private ChimeMeetingInfoBinding(
            LinearLayout rootView,
            Button cancelView,
            ChimeInfoRowView meetingIdView,
            TextView nameView,
            ChimeInfoRowView passwordView,
            ChimeInfoRowView pstnPasswordView,
            ChimeInfoRowView pstnPinView,
            LinearLayout pstnNumbersLayout,
            RecyclerView pstnNumbersView
    ) {
        this.rootView = rootView;
        this.cancelView = cancelView;
        this.meetingIdView = meetingIdView;
        this.nameView = nameView;
        this.passwordView = passwordView;
        this.pstnPasswordView = pstnPasswordView;
        this.pstnPinView = pstnPinView;
        this.pstnNumbersLayout = pstnNumbersLayout;
        this.pstnNumbersView = pstnNumbersView;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeMeetingInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Only layout params come from parent because false is passed. Attaching is done by hand,
        // and the next line needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.chime_meeting_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeMeetingInfoBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block acts as a single exit for failed lookups. Each break leaves id holding
        // the failing resource id, which the code after the block turns into a name.
        missingId:
        {
            id = R.id.cancel_view;
            Button cancelView = ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) break missingId;

            id = R.id.meeting_id_view;
            ChimeInfoRowView meetingIdView = ViewBindings.findChildViewById(rootView, id);
            if (meetingIdView == null) break missingId;

            id = R.id.name_view;
            TextView nameView = ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) break missingId;

            id = R.id.password_view;
            ChimeInfoRowView passwordView = ViewBindings.findChildViewById(rootView, id);
            if (passwordView == null) break missingId;

            id = R.id.pstn_password_view;
            ChimeInfoRowView pstnPasswordView = ViewBindings.findChildViewById(rootView, id);
            if (pstnPasswordView == null) break missingId;

            id = R.id.pstn_pin_view;
            ChimeInfoRowView pstnPinView = ViewBindings.findChildViewById(rootView, id);
            if (pstnPinView == null) break missingId;

            // The container and the list it holds are both required, so removing either id from
            // the layout makes every bind call throw.
            id = R.id.pstn_numbers_layout;
            LinearLayout pstnNumbersLayout = ViewBindings.findChildViewById(rootView, id);
            if (pstnNumbersLayout == null) break missingId;

            id = R.id.pstn_numbers_view;
            RecyclerView pstnNumbersView = ViewBindings.findChildViewById(rootView, id);
            if (pstnNumbersView == null) break missingId;

            // The cast of the root to LinearLayout happens last, so a wrongly typed root only
            // fails after all eight children were found.
            return new ChimeMeetingInfoBinding((LinearLayout) rootView, cancelView, meetingIdView, nameView, passwordView,
                    pstnPasswordView, pstnPinView, pstnNumbersLayout, pstnNumbersView);
        }
        // For example, a layout without pstn_pin_view yields a message ending in id/pstn_pin_view,
        // because id was set just before that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
