/*
 * Binds the chime_settings layout to a FrameLayout root and nine child views: a RecyclerView, a
 * CompoundButton, four ChimeEditText fields, two ProgressBars and a LinearLayout. Inflate produces
 * the tree and calls bind. Bind looks up the nine ids in a fixed order and builds the binding only
 * if every one is present. The class sets no values, listeners or visibility, so showing the
 * progress bars or filling the fields is entirely up to the caller.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

/**
 * A binding for the chime_settings layout.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeSettingsBinding implements ViewBinding {

    /**
     * The FrameLayout root returned by getRoot; every child below was found by searching under it.
     */
    private final FrameLayout rootView;

    /**
     * The calendars to sign in to or out of.
     */
    public final RecyclerView calendarAccountsView;

    /**
     * Whether meetings are joined muted.
     */
    public final CompoundButton joinAsMuted;

    /**
     * The meetings' calendar.
     */
    public final ChimeEditText settingsCalendarSelectView;

    /**
     * Shown while the calendars sync.
     */
    public final ProgressBar settingsCalendarSelectViewProgress;

    /**
     * The account's id.
     */
    public final ChimeEditText settingsCloudIdView;

    /**
     * The account's user name.
     */
    public final ChimeEditText settingsCloudUsernameView;

    /**
     * The display name in meetings.
     */
    public final ChimeEditText settingsDisplayNameView;

    /**
     * The settings fields.
     */
    public final LinearLayout settingsFieldsLayout;

    /**
     * Shown while the account loads.
     */
    public final ProgressBar settingsInitProgress;

    /**
     * Private; bind passes the nine found views plus the cast root, none of them null.
     */
    private ChimeSettingsBinding(
            FrameLayout rootView,
            RecyclerView calendarAccountsView,
            CompoundButton joinAsMuted,
            ChimeEditText settingsCalendarSelectView,
            ProgressBar settingsCalendarSelectViewProgress,
            ChimeEditText settingsCloudIdView,
            ChimeEditText settingsCloudUsernameView,
            ChimeEditText settingsDisplayNameView,
            LinearLayout settingsFieldsLayout,
            ProgressBar settingsInitProgress
    ) {
        this.rootView = rootView;
        this.calendarAccountsView = calendarAccountsView;
        this.joinAsMuted = joinAsMuted;
        this.settingsCalendarSelectView = settingsCalendarSelectView;
        this.settingsCalendarSelectViewProgress = settingsCalendarSelectViewProgress;
        this.settingsCloudIdView = settingsCloudIdView;
        this.settingsCloudUsernameView = settingsCloudUsernameView;
        this.settingsDisplayNameView = settingsDisplayNameView;
        this.settingsFieldsLayout = settingsFieldsLayout;
        this.settingsInitProgress = settingsInitProgress;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is left unattached and without layout params.
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater only borrows parent for layout params. Attaching is done by hand, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.chime_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Any break lands after the block with id set to the lookup that failed. When several ids
        // are absent, the earliest in this order is reported.
        missingId:
        {
            id = R.id.calendar_accounts_view;
            RecyclerView calendarAccountsView = ViewBindings.findChildViewById(rootView, id);
            if (calendarAccountsView == null) break missingId;

            id = R.id.join_as_muted;
            CompoundButton joinAsMuted = ViewBindings.findChildViewById(rootView, id);
            if (joinAsMuted == null) break missingId;

            id = R.id.settings_calendar_select_view;
            // The lookup's generic result is cast to ChimeEditText on assignment. A view of
            // another class at this id throws ClassCastException here rather than breaking to the
            // missing-view path.
            ChimeEditText settingsCalendarSelectView = ViewBindings.findChildViewById(rootView, id);
            if (settingsCalendarSelectView == null) break missingId;

            id = R.id.settings_calendar_select_view_progress;
            ProgressBar settingsCalendarSelectViewProgress = ViewBindings.findChildViewById(rootView, id);
            if (settingsCalendarSelectViewProgress == null) break missingId;

            id = R.id.settings_cloud_id_view;
            ChimeEditText settingsCloudIdView = ViewBindings.findChildViewById(rootView, id);
            if (settingsCloudIdView == null) break missingId;

            id = R.id.settings_cloud_username_view;
            ChimeEditText settingsCloudUsernameView = ViewBindings.findChildViewById(rootView, id);
            if (settingsCloudUsernameView == null) break missingId;

            id = R.id.settings_display_name_view;
            ChimeEditText settingsDisplayNameView = ViewBindings.findChildViewById(rootView, id);
            if (settingsDisplayNameView == null) break missingId;

            // The fields container and the init progress bar after it are both required; dropping
            // either from the layout makes every bind call throw.
            id = R.id.settings_fields_layout;
            LinearLayout settingsFieldsLayout = ViewBindings.findChildViewById(rootView, id);
            if (settingsFieldsLayout == null) break missingId;

            id = R.id.settings_init_progress;
            ProgressBar settingsInitProgress = ViewBindings.findChildViewById(rootView, id);
            if (settingsInitProgress == null) break missingId;

            // The root is cast to FrameLayout only after all nine children are found, so a
            // differently typed root still fails here.
            return new ChimeSettingsBinding((FrameLayout) rootView, calendarAccountsView, joinAsMuted, settingsCalendarSelectView, settingsCalendarSelectViewProgress, settingsCloudIdView, settingsCloudUsernameView, settingsDisplayNameView, settingsFieldsLayout, settingsInitProgress);
        }
        // For example, if only settings_init_progress is absent, id still holds that value and the
        // message ends in id/settings_init_progress.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
