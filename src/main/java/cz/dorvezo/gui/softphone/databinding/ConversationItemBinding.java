/*
 * Gives typed access to the ten child views of the conversation_item layout: a header, one wrapper
 * for a sent message and one for a received message, each with its own text and time views.
 * Callers either use one of the two inflate overloads or pass an existing view straight to bind;
 * both paths end in bind. bind requires every child, including the project widgets DateView and
 * ProgressTextView. It fails with a NullPointerException naming the first missing ID. Because both
 * the sent and received wrappers are bound in every instance, a layout that leaves out either one
 * cannot be bound.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.message.ProgressTextView;
import cz.dorvezo.softphone.widget.DateView;

/**
 * A binding for a layout that shows a conversation message.
 * Use {@link #inflate(LayoutInflater)} to get a view binding.
 */
public final class ConversationItemBinding implements ViewBinding {

    /**
     * Returned by getRoot. The layout root must be a LinearLayout, since bind casts to it without
     * checking and any other root type would throw ClassCastException.
     */
    private final LinearLayout rootView;

    /**
     * Header layout may contain message count info and {@link #messageDateview}.
     */
    public final LinearLayout headerLayout;

    /**
     * The number of messages.
     */
    public final TextView headerMessageCount;

    /**
     * DateView represents date, when message was sent/received.
     */
    public final DateView messageDateview;

    /**
     * It's a wrapper of a message that we sent.
     */
    public final RelativeLayout myChatEvent;

    /**
     * The message body we sent.
     */
    public final ProgressTextView myChatText;

    /**
     * Represents time, when message was sent.
     */
    public final TextView myTimeView;

    /**
     * It's a wrapper of a message that we received.
     */
    public final RelativeLayout userChat;

    /**
     * The message body we received.
     */
    public final ProgressTextView userChatText;

    /**
     * An image view.
     */
    public final ImageView userPhoto;

    /**
     * Represents time, when message was received.
     */
    public final TextView userTimeView;

    /**
     * Only bind calls this, after checking that every argument is non-null, so none of the public
     * fields is ever null.
     */
    private ConversationItemBinding(
            LinearLayout rootView,
            LinearLayout headerLayout,
            TextView headerMessageCount,
            DateView messageDateview,
            RelativeLayout myChatEvent,
            ProgressTextView myChatText,
            TextView myTimeView,
            RelativeLayout userChat,
            ProgressTextView userChatText,
            ImageView userPhoto,
            TextView userTimeView
    ) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.headerMessageCount = headerMessageCount;
        this.messageDateview = messageDateview;
        this.myChatEvent = myChatEvent;
        this.myChatText = myChatText;
        this.myTimeView = myTimeView;
        this.userChat = userChat;
        this.userChatText = userChatText;
        this.userPhoto = userPhoto;
        this.userTimeView = userTimeView;
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    public static @NonNull ConversationItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached view with no parent-derived layout params, suitable for adding to a
        // container later.
        return inflate(inflater, null, false);
    }

    public static @NonNull ConversationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false so the returned view is the layout's own root, which
        // bind casts to LinearLayout. Attaching here would return the parent instead. When
        // attachToParent is true, the root is added afterwards and parent must be non-null.
        View root = inflater.inflate(R.layout.conversation_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Checks the views in declaration order, header first, and reports only the first missing ID.
     * For example, if both user_photo and user_time_view are absent, the message names user_photo.
     */
    public static @NonNull ConversationItemBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block skips the return and leaves id set to the ID whose lookup
        // returned null.
        missingId:
        {
            id = R.id.header_layout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) break missingId;

            id = R.id.header_message_count;
            TextView headerMessageCount = ViewBindings.findChildViewById(rootView, id);
            if (headerMessageCount == null) break missingId;

            id = R.id.message_dateview;
            // findChildViewById casts generically, so a view that has this ID but a different
            // class throws ClassCastException at this assignment rather than the missing-view
            // exception.
            DateView messageDateview = ViewBindings.findChildViewById(rootView, id);
            if (messageDateview == null) break missingId;

            id = R.id.my_chat_event;
            RelativeLayout myChatEvent = ViewBindings.findChildViewById(rootView, id);
            if (myChatEvent == null) break missingId;

            id = R.id.my_chat_text;
            ProgressTextView myChatText = ViewBindings.findChildViewById(rootView, id);
            if (myChatText == null) break missingId;

            id = R.id.my_time_view;
            TextView myTimeView = ViewBindings.findChildViewById(rootView, id);
            if (myTimeView == null) break missingId;

            id = R.id.user_chat;
            RelativeLayout userChat = ViewBindings.findChildViewById(rootView, id);
            if (userChat == null) break missingId;

            id = R.id.user_chat_text;
            ProgressTextView userChatText = ViewBindings.findChildViewById(rootView, id);
            if (userChatText == null) break missingId;

            id = R.id.user_photo;
            ImageView userPhoto = ViewBindings.findChildViewById(rootView, id);
            if (userPhoto == null) break missingId;

            id = R.id.user_time_view;
            TextView userTimeView = ViewBindings.findChildViewById(rootView, id);
            if (userTimeView == null) break missingId;

            return new ConversationItemBinding((LinearLayout) rootView, headerLayout, headerMessageCount, messageDateview, myChatEvent, myChatText, myTimeView, userChat, userChatText, userPhoto, userTimeView);
        }
        // Resolves the ID to its package:type/entry resource name, so the exception text names the
        // missing view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
