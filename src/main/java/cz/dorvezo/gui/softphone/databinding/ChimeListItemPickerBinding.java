/*
 * Wraps the chime_list_item_picker layout in typed references to its LinearLayout root, one
 * RecyclerView and one TextView. Both inflate overloads build the view tree and pass it to bind.
 * Bind finds each child by id and calls the private constructor only after both lookups succeed,
 * so every field of a returned binding is non-null. A layout that lacks either id makes bind
 * throw, and no partial binding is returned.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_list_item_picker layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeListItemPickerBinding implements ViewBinding {

    /**
     * Holds the root that bind received, already cast to LinearLayout; getRoot hands back this
     * same instance.
     */
    private final LinearLayout rootView;

    /**
     * The items to pick from.
     */
    public final RecyclerView pickerList;

    /**
     * The picker's title.
     */
    public final TextView pickerTitle;

    private ChimeListItemPickerBinding(
            LinearLayout rootView,
            RecyclerView pickerList,
            TextView pickerTitle
    ) {
        this.rootView = rootView;
        this.pickerList = pickerList;
        this.pickerTitle = pickerTitle;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeListItemPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater cannot build layout params for the root, and nothing
        // attaches it, so the caller must add it to a parent.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeListItemPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed on purpose so that parent only supplies layout params; attaching happens
        // on the next line, so parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.chime_list_item_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeListItemPickerBinding bind(@NonNull View rootView) {
        int id;
        // The id is declared outside the labeled block, so after a break it still holds the id
        // that failed. Lookups run in this order, so if both views are absent, picker_list is the
        // one reported.
        missingId:
        {
            id = R.id.picker_list;
            RecyclerView pickerList = ViewBindings.findChildViewById(rootView, id);
            if (pickerList == null) break missingId;

            id = R.id.picker_title;
            TextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
            if (pickerTitle == null) break missingId;

            return new ChimeListItemPickerBinding((LinearLayout) rootView, pickerList, pickerTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
