// Stand-in for the Amazon Chime SDK (not served): the media session's connection events.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus;

public interface AudioVideoObserver {
    void onAudioSessionStartedConnecting(boolean reconnecting);

    void onAudioSessionStarted(boolean reconnecting);

    void onAudioSessionDropped();

    void onAudioSessionStopped(MeetingSessionStatus sessionStatus);

    void onAudioSessionCancelledReconnect();

    void onConnectionRecovered();

    void onConnectionBecamePoor();

    void onVideoSessionStartedConnecting();

    void onVideoSessionStarted(MeetingSessionStatus sessionStatus);

    void onVideoSessionStopped(MeetingSessionStatus sessionStatus);
}
