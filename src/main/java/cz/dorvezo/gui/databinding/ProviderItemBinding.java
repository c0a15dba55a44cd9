/*
 * Binds the provider_item layout so that code reaches its root, icon and title as fields instead
 * of looking them up each time. Both inflate variants inflate the layout without attaching it,
 * attach it by hand when asked, and then pass the root to bind. bind finds each required child and
 * throws, naming the first one missing.
 */
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.R;

/**
 * A binding for the provider_item layout.
 * Use {@link #inflate(LayoutInflater)} to get a view binding.
 */
public final class ProviderItemBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * The provider's icon.
     */
    public final ImageView icon;

    /**
     * The provider's title.
     */
    public final TextView title;

    private ProviderItemBinding(LinearLayout rootView, ImageView icon, TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ProviderItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ProviderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's own root rather than the parent, while
        // a given parent still supplies the layout parameters.
        View root = inflater.inflate(R.layout.provider_item, parent, false);
        if (attachToParent) {
            // A parent is required here: with attachToParent true and a null parent this throws
            // NullPointerException.
            parent.addView(root);
        }

        return bind(root);
    }

    public static @NonNull ProviderItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id, so a break leaves id naming the view that was not
        // found; the code after the block turns it into the error.
        missingId:
        {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) break missingId;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;

            // The cast requires the layout's root to be a LinearLayout, or it throws
            // ClassCastException.
            return new ProviderItemBinding((LinearLayout) rootView, icon, title);
        }
        // getResourceName gives the full "package:id/name" form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
