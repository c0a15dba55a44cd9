// Stand-in for the Amazon Chime SDK (not served): the media session's controls, as far as the
// app calls them: start and stop, own mute and voice focus, own video (the SDK's camera or a
// source of the app's), the remote video, the audio routes and cameras, video views, data
// messages and the observers.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector.ActiveSpeakerObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy.ActiveSpeakerPolicy;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSource;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver;
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver;
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver;

import java.util.List;

public interface AudioVideoFacade {
    void start();

    void stop();

    void addAudioVideoObserver(AudioVideoObserver observer);

    void removeAudioVideoObserver(AudioVideoObserver observer);

    void addRealtimeObserver(RealtimeObserver observer);

    void removeRealtimeObserver(RealtimeObserver observer);

    void addVideoTileObserver(VideoTileObserver observer);

    void removeVideoTileObserver(VideoTileObserver observer);

    void addDeviceChangeObserver(DeviceChangeObserver observer);

    void removeDeviceChangeObserver(DeviceChangeObserver observer);

    void addActiveSpeakerObserver(ActiveSpeakerPolicy policy, ActiveSpeakerObserver observer);

    void removeActiveSpeakerObserver(ActiveSpeakerObserver observer);

    void addRealtimeDataMessageObserver(String topic, DataMessageObserver observer);

    void removeRealtimeDataMessageObserverFromTopic(String topic);

    /** Sends data (a String or a byte array) to the attendees, the sender included. */
    void realtimeSendDataMessage(String topic, Object data, int lifetimeMs);

    boolean realtimeLocalMute();

    boolean realtimeLocalUnmute();

    boolean realtimeSetVoiceFocusEnabled(boolean enabled);

    boolean realtimeIsVoiceFocusEnabled();

    /** Sends the SDK's own camera. */
    void startLocalVideo();

    /** Sends the frames of the app's video source in place of the SDK's camera. */
    void startLocalVideo(VideoSource source);

    void stopLocalVideo();

    void startRemoteVideo();

    void stopRemoteVideo();

    void switchCamera();

    MediaDevice getActiveCamera();

    List<MediaDevice> listAudioDevices();

    void chooseAudioDevice(MediaDevice mediaDevice);

    MediaDevice getActiveAudioDevice();

    void bindVideoView(VideoRenderView videoView, int tileId);

    void unbindVideoView(int tileId);
}
