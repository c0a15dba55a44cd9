/*
 * Binds the provider_list layout: its root, two account buttons, the provider RecyclerView, its
 * empty-state text and the pull-to-refresh container. Both inflate variants end in bind. bind
 * looks up the five children in a fixed order and either builds the binding or throws, naming the
 * first id it could not find.
 */
package cz.dorvezo.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.R;

/**
 * A binding for the provider_list layout.
 * Use {@link #inflate(LayoutInflater)} to get a view binding.
 */
public final class ProviderListBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * Starts a new SIP account.
     */
    public final Button newSipAccount;

    /**
     * Starts a new GSM account.
     */
    public final Button newGSMAccount;

    /**
     * The providers.
     */
    public final RecyclerView providerList;

    /**
     * Shown when there are no providers.
     */
    public final TextView providerListEmptyText;

    /**
     * Pull to refresh around the list.
     */
    public final SwipeRefreshLayout providerListSwipeRefresh;

    /**
     * Private, so instances come only from bind, which passes each view only after checking it is
     * non-null.
     */
    private ProviderListBinding(
            LinearLayout rootView,
            Button newSipAccount,
            Button newGSMAccount,
            RecyclerView providerList,
            TextView providerListEmptyText,
            SwipeRefreshLayout providerListSwipeRefresh
    ) {
        this.rootView = rootView;
        this.newSipAccount = newSipAccount;
        this.newGSMAccount = newGSMAccount;
        this.providerList = providerList;
        this.providerListEmptyText = providerListEmptyText;
        this.providerListSwipeRefresh = providerListSwipeRefresh;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ProviderListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ProviderListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so the returned root is this layout's LinearLayout, which bind
        // needs; attaching is done separately below.
        View root = inflater.inflate(R.layout.provider_list, parent, false);
        if (attachToParent) {
            // parent is marked nullable but must be non-null when attachToParent is true, or this
            // throws NullPointerException.
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Works on a view that has already been inflated and finds each id among the root's child
     * views.
     */
    public static @NonNull ProviderListBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // id is reassigned before every lookup, so it still holds the failing id after a
            // break. For example, if new_sip_account is found and newGSMAccount is not, the
            // exception names newGSMAccount.
            id = R.id.new_sip_account;
            Button newSipAccount = ViewBindings.findChildViewById(rootView, id);
            if (newSipAccount == null) break missingId;

            id = R.id.newGSMAccount;
            Button newGSMAccount = ViewBindings.findChildViewById(rootView, id);
            if (newGSMAccount == null) break missingId;

            id = R.id.provider_list;
            RecyclerView providerList = ViewBindings.findChildViewById(rootView, id);
            if (providerList == null) break missingId;

            id = R.id.provider_list_empty_text;
            TextView providerListEmptyText = ViewBindings.findChildViewById(rootView, id);
            if (providerListEmptyText == null) break missingId;

            id = R.id.provider_list_swipe_refresh;
            SwipeRefreshLayout providerListSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
            // Looked up last, so when an earlier view is also missing, that earlier id is the one
            // reported.
            if (providerListSwipeRefresh == null) break missingId;

            // The cast requires the root of provider_list to be a LinearLayout; any other root
            // throws ClassCastException.
            return new ProviderListBinding((LinearLayout) rootView, newSipAccount, newGSMAccount, providerList, providerListEmptyText, providerListSwipeRefresh);
        }
        // Java keeps labels and local variables in separate namespaces, so this String can share
        // its name with the block's label.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
