package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.data.VideoStreamView;

/**
 * A binding for the chime_meeting layout: the meeting screen.
 */
public final class ChimeMeetingBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final TextView meetingTitleView;

    public final TextView audioRouteView;

    public final FrameLayout speakerFeaturedView;

    public final VideoStreamView speakerVideoView;

    public final TextView speakerNameView;

    public final RecyclerView attendeesView;

    public final Button micButton;

    public final Button videoButton;

    public final Button participantsButton;

    public final Button chatButton;

    public final Button moreButton;

    public final Button endButton;

    public final FrameLayout meetingInfoView;

    private ChimeMeetingBinding(
            FrameLayout rootView,
            TextView meetingTitleView,
            TextView audioRouteView,
            FrameLayout speakerFeaturedView,
            VideoStreamView speakerVideoView,
            TextView speakerNameView,
            RecyclerView attendeesView,
            Button micButton,
            Button videoButton,
            Button participantsButton,
            Button chatButton,
            Button moreButton,
            Button endButton,
            FrameLayout meetingInfoView
    ) {
        this.rootView = rootView;
        this.meetingTitleView = meetingTitleView;
        this.audioRouteView = audioRouteView;
        this.speakerFeaturedView = speakerFeaturedView;
        this.speakerVideoView = speakerVideoView;
        this.speakerNameView = speakerNameView;
        this.attendeesView = attendeesView;
        this.micButton = micButton;
        this.videoButton = videoButton;
        this.participantsButton = participantsButton;
        this.chatButton = chatButton;
        this.moreButton = moreButton;
        this.endButton = endButton;
        this.meetingInfoView = meetingInfoView;
    }

    @Override
    public @NonNull FrameLayout getRoot() {
        return rootView;
    }

    public static @NonNull ChimeMeetingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ChimeMeetingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chime_meeting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @NonNull ChimeMeetingBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.meeting_title_view;
            TextView meetingTitleView = ViewBindings.findChildViewById(rootView, id);
            if (meetingTitleView == null) break missingId;

            id = R.id.audio_route_view;
            TextView audioRouteView = ViewBindings.findChildViewById(rootView, id);
            if (audioRouteView == null) break missingId;

            id = R.id.speaker_featured_view;
            FrameLayout speakerFeaturedView = ViewBindings.findChildViewById(rootView, id);
            if (speakerFeaturedView == null) break missingId;

            id = R.id.speaker_video_view;
            VideoStreamView speakerVideoView = ViewBindings.findChildViewById(rootView, id);
            if (speakerVideoView == null) break missingId;

            id = R.id.speaker_name_view;
            TextView speakerNameView = ViewBindings.findChildViewById(rootView, id);
            if (speakerNameView == null) break missingId;

            id = R.id.attendees_view;
            RecyclerView attendeesView = ViewBindings.findChildViewById(rootView, id);
            if (attendeesView == null) break missingId;

            id = R.id.mic_button;
            Button micButton = ViewBindings.findChildViewById(rootView, id);
            if (micButton == null) break missingId;

            id = R.id.video_button;
            Button videoButton = ViewBindings.findChildViewById(rootView, id);
            if (videoButton == null) break missingId;

            id = R.id.participants_button;
            Button participantsButton = ViewBindings.findChildViewById(rootView, id);
            if (participantsButton == null) break missingId;

            id = R.id.chat_button;
            Button chatButton = ViewBindings.findChildViewById(rootView, id);
            if (chatButton == null) break missingId;

            id = R.id.more_button;
            Button moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) break missingId;

            id = R.id.end_button;
            Button endButton = ViewBindings.findChildViewById(rootView, id);
            if (endButton == null) break missingId;

            id = R.id.meeting_info_view;
            FrameLayout meetingInfoView = ViewBindings.findChildViewById(rootView, id);
            if (meetingInfoView == null) break missingId;

            return new ChimeMeetingBinding((FrameLayout) rootView, meetingTitleView, audioRouteView, speakerFeaturedView, speakerVideoView, speakerNameView, attendeesView, micButton, videoButton, participantsButton, chatButton, moreButton, endButton, meetingInfoView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
