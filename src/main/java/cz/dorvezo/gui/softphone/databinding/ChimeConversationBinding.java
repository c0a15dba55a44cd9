/*
 * Binds the chime_conversation layout, keeping its LinearLayout root and four views (cancel and
 * send buttons, compose field, message list) in final fields. The only inflate method takes an
 * explicit parent and attach flag; it builds the tree and passes it to bind. bind looks up each
 * view in order and throws a NullPointerException naming the first id not found instead of
 * returning a partial binding.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;

/**
 * A binding for the chime_conversation layout, the meeting's chat sheet.
 * Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} to get a view binding.
 */
public final class ChimeConversationBinding implements ViewBinding {

    /**
     * Returned by getRoot. bind casts the layout's root to LinearLayout and fails there if it is
     * another type.
     */
    private final LinearLayout rootView;

    /**
     * Closes the sheet.
     */
    public final Button cancelView;

    /**
     * The message being written.
     */
    public final EditText composeMessageView;

    /**
     * The messages.
     */
    public final RecyclerView conversationListView;

    /**
     * Sends the message written.
     */
    public final Button sendMessageView;

    private ChimeConversationBinding(
            LinearLayout rootView,
            Button cancelView,
            EditText composeMessageView,
            RecyclerView conversationListView,
            Button sendMessageView
    ) {
        this.rootView = rootView;
        this.cancelView = cancelView;
        this.composeMessageView = composeMessageView;
        this.conversationListView = conversationListView;
        this.sendMessageView = sendMessageView;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so a given parent only sizes the root through its layout params.
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.chime_conversation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Looks up every required child under rootView and returns a binding only if all are present.
     */
    public static @NonNull ChimeConversationBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.cancel_view;
            Button cancelView = ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) break missingId;

            id = R.id.compose_message_view;
            EditText composeMessageView = ViewBindings.findChildViewById(rootView, id);
            if (composeMessageView == null) break missingId;

            id = R.id.conversation_list_view;
            // bind only finds the RecyclerView; it sets no adapter or layout manager on it.
            RecyclerView conversationListView = ViewBindings.findChildViewById(rootView, id);
            if (conversationListView == null) break missingId;

            id = R.id.send_message_view;
            Button sendMessageView = ViewBindings.findChildViewById(rootView, id);
            if (sendMessageView == null) break missingId;

            return new ChimeConversationBinding((LinearLayout) rootView, cancelView, composeMessageView, conversationListView, sendMessageView);
        }
        // id is the value assigned just before the failing break. So a missing send_message_view
        // gives a message ending in that view's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
