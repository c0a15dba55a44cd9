package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_dual_button layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup)} to get a view binding.
 */
public final class ChimeDualButtonBinding implements ViewBinding {

    private final ViewGroup rootView;

    /**
     * The left button.
     */
    public final MaterialButton leftButton;

    /**
     * The right button.
     */
    public final MaterialButton rightButton;

    /**
     * Only bind creates instances, after checking that every view is non-null.
     */
    private ChimeDualButtonBinding(
            ViewGroup rootView,
            MaterialButton leftButton,
            MaterialButton rightButton
    ) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    public @NonNull ViewGroup getRoot() {
        return rootView;
    }

    /**
     * The layout is a merge: its views are added to parent, which becomes the binding's root.
     */
    public static @NonNull ChimeDualButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.chime_dual_button, parent);
        return bind(parent);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeDualButtonBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.left_button;
            MaterialButton leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) break missingId;

            id = R.id.right_button;
            MaterialButton rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) break missingId;

            return new ChimeDualButtonBinding((ViewGroup) rootView, leftButton, rightButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
