/*
 * Binds the chime_fragment layout: a LinearLayout root holding a bottom navigation bar and a
 * FrameLayout for content. inflate creates the tree, and bind finds the two views by id. bind
 * returns the binding only if both exist; otherwise it throws a NullPointerException with the
 * missing id's resource name.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_fragment layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeFragmentBinding implements ViewBinding {

    /**
     * Returned by getRoot. bind casts its argument to LinearLayout, so a different root type fails
     * there.
     */
    private final LinearLayout rootView;

    /**
     * The meetings tab's bottom navigation.
     */
    public final BottomNavigationView navigationView;

    /**
     * The container of the selected item's fragment.
     */
    public final FrameLayout fragmentView;

    private ChimeFragmentBinding(
            LinearLayout rootView,
            BottomNavigationView navigationView,
            FrameLayout fragmentView
    ) {
        this.rootView = rootView;
        this.navigationView = navigationView;
        this.fragmentView = fragmentView;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for no parent and no attaching.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching. addView below attaches only on request and then
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.chime_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Navigation is looked up first, so if both views are missing the error names
            // navigation_view.
            id = R.id.navigation_view;
            BottomNavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) break missingId;

            id = R.id.fragment_view;
            FrameLayout fragmentView = ViewBindings.findChildViewById(rootView, id);
            if (fragmentView == null) break missingId;

            return new ChimeFragmentBinding((LinearLayout) rootView, navigationView, fragmentView);
        }
        // id holds the id of the lookup that failed. getResourceName turns it into a readable
        // package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
