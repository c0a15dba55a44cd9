/*
 * Holds typed references to the views of the history screen: the call list, the pull-to-refresh
 * wrapper and a button that scrolls back to the newest calls. inflate builds the layout, and bind
 * checks for the three children by id. bind returns a binding when all three exist and otherwise
 * throws with the name of the first missing id.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.history.HistoryListView;

/**
 * A binding for the fragment_history layout.
 * Use {@link #inflate(LayoutInflater)} to get a view binding.
 */
public final class FragmentHistoryBinding implements ViewBinding {

    /**
     * The layout's FrameLayout root, as bind casts it; getRoot returns it.
     */
    private final FrameLayout rootView;

    /**
     * The calls.
     */
    public final HistoryListView historyList;

    /**
     * Pull to refresh around the list; it also shows a load in progress.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Scrolls back to the newest calls.
     */
    public final FloatingActionButton fabToStartHistory;

    private FragmentHistoryBinding(
            FrameLayout rootView,
            HistoryListView historyList,
            SwipeRefreshLayout swipeRefreshLayout,
            FloatingActionButton fabToStartHistory
    ) {
        this.rootView = rootView;
        this.historyList = historyList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.fabToStartHistory = fabToStartHistory;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater give the root layout params
        // for the parent without adding it. addView below does the adding only when asked, and
        // then parent must not be null.
        View root = inflater.inflate(R.layout.fragment_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public static @NonNull FragmentHistoryBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it names the view that was not found.
        int id;
        missingId:
        {
            // The list is found by id anywhere under the root, so it may sit inside the refresh
            // layout rather than be a direct child of the root.
            id = R.id.history_list;
            HistoryListView historyList = ViewBindings.findChildViewById(rootView, id);
            if (historyList == null) break missingId;

            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) break missingId;

            id = R.id.fab_to_start_history;
            FloatingActionButton fabToStartHistory = ViewBindings.findChildViewById(rootView, id);
            if (fabToStartHistory == null) break missingId;

            // The cast makes a root other than a FrameLayout fail here with a ClassCastException.
            return new FragmentHistoryBinding((FrameLayout) rootView, historyList, swipeRefreshLayout, fabToStartHistory);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
