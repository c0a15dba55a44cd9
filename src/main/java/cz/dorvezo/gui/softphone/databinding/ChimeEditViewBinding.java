package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_edit_view layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup)} to get a view binding.
 */
public final class ChimeEditViewBinding implements ViewBinding {

    private final ViewGroup rootView;

    /**
     * The text input.
     */
    public final EditText editText;

    /**
     * The optional icon.
     */
    public final ImageView iconView;

    /**
     * Only bind creates instances, after checking that every view is non-null.
     */
    private ChimeEditViewBinding(
            ViewGroup rootView,
            EditText editText,
            ImageView iconView
    ) {
        this.rootView = rootView;
        this.editText = editText;
        this.iconView = iconView;
    }

    @Override
    public @NonNull ViewGroup getRoot() {
        return rootView;
    }

    /**
     * The layout is a merge: its views are added to parent, which becomes the binding's root.
     */
    public static @NonNull ChimeEditViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.chime_edit_view, parent);
        return bind(parent);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeEditViewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.edit_text;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) break missingId;

            id = R.id.icon_view;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) break missingId;

            return new ChimeEditViewBinding((ViewGroup) rootView, editText, iconView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
