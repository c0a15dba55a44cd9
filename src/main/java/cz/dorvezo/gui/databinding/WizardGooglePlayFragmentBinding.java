/*
 * Holds typed references to the views of the wizard_google_play_fragment layout so callers do not
 * have to look them up again. Both inflate overloads inflate the layout and pass its root to bind.
 * bind looks up each required child by ID in a fixed order and builds the binding only when all
 * seven are found. The first absent ID stops the lookup and raises a NullPointerException naming
 * that resource. The root is cast to LinearLayout, so the layout's root element must be one.
 */
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.R;

/**
 * A binding for the wizard_google_play_fragment layout.
 * Use {@link #inflate(LayoutInflater)} to get a view binding.
 */
public final class WizardGooglePlayFragmentBinding implements ViewBinding {

    /**
     * The root of the inflated layout, returned by getRoot; bind casts it from the plain View it
     * receives.
     */
    private final LinearLayout rootView;

    /**
     * A radio group with the call mode choices.
     */
    public final RadioGroup callModeRadioGroup;

    /**
     * Title above radio group.
     */
    public final TextView callModeRadioGroupTitle;

    /**
     * Description text.
     */
    public final TextView description;

    /**
     * An image.
     */
    public final ImageView image;

    /**
     * The "off" choice.
     */
    public final RadioButton radioButtonOff;

    /**
     * The "standard" choice.
     */
    public final RadioButton radioButtonStandard;

    /**
     * Title text.
     */
    public final TextView title;

    /**
     * Private, so instances come only from bind, after every child view has been found non-null;
     * callers can therefore use the public fields without null checks.
     */
    private WizardGooglePlayFragmentBinding(
            LinearLayout rootView,
            RadioGroup callModeRadioGroup,
            TextView callModeRadioGroupTitle,
            TextView description,
            ImageView image,
            RadioButton radioButtonOff,
            RadioButton radioButtonStandard,
            TextView title
    ) {
        this.rootView = rootView;
        this.callModeRadioGroup = callModeRadioGroup;
        this.callModeRadioGroupTitle = callModeRadioGroupTitle;
        this.description = description;
        this.image = image;
        this.radioButtonOff = radioButtonOff;
        this.radioButtonStandard = radioButtonStandard;
        this.title = title;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull WizardGooglePlayFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params are not generated from any
        // container and the view stays detached.
        return inflate(inflater, null, false);
    }

    public static @NonNull WizardGooglePlayFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater even when attaching, because attaching there would return
        // the parent rather than the layout root that bind needs. With attachToParent true, parent
        // must be non-null for the addView call below.
        View root = inflater.inflate(R.layout.wizard_google_play_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * The lookup order decides which ID is reported when several are missing: only the first
     * absent one in this sequence is named.
     */
    public static @NonNull WizardGooglePlayFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each failed lookup breaks out with id still holding the ID that was not
        // found, which skips the constructor call.
        missingId:
        {
            id = R.id.call_mode_radio_group;
            RadioGroup callModeRadioGroup = ViewBindings.findChildViewById(rootView, id);
            if (callModeRadioGroup == null) break missingId;

            id = R.id.call_mode_radio_group_title;
            TextView callModeRadioGroupTitle = ViewBindings.findChildViewById(rootView, id);
            if (callModeRadioGroupTitle == null) break missingId;

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) break missingId;

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) break missingId;

            id = R.id.radio_button_off;
            RadioButton radioButtonOff = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonOff == null) break missingId;

            id = R.id.radio_button_standard;
            RadioButton radioButtonStandard = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonStandard == null) break missingId;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;

            return new WizardGooglePlayFragmentBinding((LinearLayout) rootView, callModeRadioGroup, callModeRadioGroupTitle, description, image, radioButtonOff, radioButtonStandard, title);
        }
        // Turns the numeric ID into its package:type/entry resource name, so the exception text
        // names the missing view rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
