// Stand-in for the Amazon Chime SDK (not served): the local media session. Its state follows the
// calls made (started, own mute, voice focus, own video and its source, camera, audio route,
// views bound to tiles); the roster, the remote attendees' changes and the data messages come
// from the media service stand-in (ChimeMedia), which the meeting service fills from the join.
// A session of a meeting ended before it started stops at once without starting.
// Observers are called on the main thread after the call that caused the change returns, as the
// SDK calls them from its own threads.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector.ActiveSpeakerObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy.ActiveSpeakerPolicy;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSink;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSource;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState;
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType;
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver;
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage;
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultAudioVideoFacade implements AudioVideoFacade {
    public static final int TILE_ADDED = 0;
    public static final int TILE_REMOVED = 1;
    public static final int TILE_PAUSED = 2;
    public static final int TILE_RESUMED = 3;

    private static final String TAG = "AudioVideo";
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private final Context context;
    private final Logger logger;
    private final String meetingId;
    private final AttendeeInfo self;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final Set<AudioVideoObserver> audioVideoObservers = new CopyOnWriteArraySet<>();
    private final Set<RealtimeObserver> realtimeObservers = new CopyOnWriteArraySet<>();
    private final Set<VideoTileObserver> videoTileObservers = new CopyOnWriteArraySet<>();
    private final Set<DeviceChangeObserver> deviceChangeObservers = new CopyOnWriteArraySet<>();
    private final Set<ActiveSpeakerObserver> activeSpeakerObservers = new CopyOnWriteArraySet<>();
    private final Map<String, Set<DataMessageObserver>> dataMessageObservers = new HashMap<>();

    private boolean started;
    private boolean muted;
    private boolean voiceFocus;
    private boolean localVideo;
    private VideoSource localVideoSource;
    private boolean remoteVideo;
    private MediaDevice camera = new MediaDevice("Front camera", MediaDeviceType.VIDEO_FRONT_CAMERA);
    private MediaDevice audioDevice;
    private final Map<Integer, VideoTileState> tiles = new HashMap<>();
    private final Map<Integer, VideoRenderView> boundViews = new HashMap<>();
    private int framesSent;
    private VideoFrame lastFrameSent;

    /** The session's own sink on the app's video source: each frame is sent and shown locally. */
    private final VideoSink localSink = new VideoSink() {
        @Override
        public void onVideoFrameReceived(VideoFrame frame) {
            framesSent++;
            lastFrameSent = frame;
            for (VideoTileState tile : tiles.values()) {
                VideoRenderView view = boundViews.get(tile.getTileId());
                if (tile.isLocalTile() && view != null) {
                    view.onVideoFrameReceived(frame);
                }
            }
        }
    };

    public DefaultAudioVideoFacade(Context context, MeetingSessionConfiguration configuration, Logger logger) {
        this.context = context;
        this.logger = logger;
        this.meetingId = configuration.getMeetingId();
        this.self = new AttendeeInfo(configuration.getCredentials().getAttendeeId(),
                configuration.getCredentials().getExternalUserId());
    }

    public String getMeetingId() {
        return meetingId;
    }

    // --- AudioVideoFacade ----------------------------------------------------------------

    @Override
    public void start() {
        // No permission is checked before starting, unlike the SDK, whose start throws a
        // SecurityException when the audio permissions it needs are not granted.
        if (started) {
            return;
        }
        started = true;
        logger.info(TAG, "start " + meetingId + " as " + self.getAttendeeId());
        audioDevice = defaultAudioDevice(listAudioDevices());
        List<ChimeMedia.Participant> roster = ChimeMedia.sessionStarted(this, self);
        if (roster == null) { // the meeting ended before the session started: it can't connect
            stopped(MeetingSessionStatusCode.AudioCallEnded);
            return;
        }
        List<AttendeeInfo> joined = new ArrayList<>();
        List<AttendeeInfo> mutedOnes = new ArrayList<>();
        for (ChimeMedia.Participant participant : roster) {
            joined.add(participant.info);
            if (participant.muted) {
                mutedOnes.add(participant.info);
            }
        }
        post(() -> {
            for (AudioVideoObserver observer : audioVideoObservers) {
                observer.onAudioSessionStartedConnecting(false);
            }
            for (AudioVideoObserver observer : audioVideoObservers) {
                observer.onAudioSessionStarted(false);
            }
            for (AudioVideoObserver observer : audioVideoObservers) {
                observer.onVideoSessionStarted(new MeetingSessionStatus(MeetingSessionStatusCode.OK));
            }
        });
        attendeesJoined(joined.toArray(new AttendeeInfo[0]));
        if (!mutedOnes.isEmpty()) {
            attendeesMuted(mutedOnes.toArray(new AttendeeInfo[0]), true);
        }
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        logger.info(TAG, "stop " + meetingId);
        stopSending();
        ChimeMedia.sessionStopped(this, self.getAttendeeId());
        stopped(MeetingSessionStatusCode.OK);
    }

    @Override
    public void addAudioVideoObserver(AudioVideoObserver observer) {
        audioVideoObservers.add(observer);
    }

    @Override
    public void removeAudioVideoObserver(AudioVideoObserver observer) {
        audioVideoObservers.remove(observer);
    }

    @Override
    public void addRealtimeObserver(RealtimeObserver observer) {
        realtimeObservers.add(observer);
    }

    @Override
    public void removeRealtimeObserver(RealtimeObserver observer) {
        realtimeObservers.remove(observer);
    }

    @Override
    public void addVideoTileObserver(VideoTileObserver observer) {
        videoTileObservers.add(observer);
    }

    @Override
    public void removeVideoTileObserver(VideoTileObserver observer) {
        videoTileObservers.remove(observer);
    }

    @Override
    public void addDeviceChangeObserver(DeviceChangeObserver observer) {
        deviceChangeObservers.add(observer);
    }

    @Override
    public void removeDeviceChangeObserver(DeviceChangeObserver observer) {
        deviceChangeObservers.remove(observer);
    }

    @Override
    public void addActiveSpeakerObserver(ActiveSpeakerPolicy policy, ActiveSpeakerObserver observer) {
        // The policy is ignored here: speakers are reported only when activeSpeakersDetected is
        // called, and no speaker scores are ever sent. The SDK instead ranks speakers with the
        // policy and can report their scores at the policy's interval.
        activeSpeakerObservers.add(observer);
    }

    @Override
    public void removeActiveSpeakerObserver(ActiveSpeakerObserver observer) {
        activeSpeakerObservers.remove(observer);
    }

    @Override
    public void addRealtimeDataMessageObserver(String topic, DataMessageObserver observer) {
        Set<DataMessageObserver> observers = dataMessageObservers.get(topic);
        if (observers == null) {
            observers = new CopyOnWriteArraySet<>();
            dataMessageObservers.put(topic, observers);
        }
        observers.add(observer);
    }

    @Override
    public void removeRealtimeDataMessageObserverFromTopic(String topic) {
        dataMessageObservers.remove(topic);
    }

    @Override
    public void realtimeSendDataMessage(String topic, Object data, int lifetimeMs) {
        // lifetimeMs is ignored and neither the topic nor the payload size is checked. The SDK
        // throws on a topic or payload it refuses and on a negative lifetime.
        if (!started) {
            return;
        }
        byte[] bytes = data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
        ChimeMedia.sendDataMessage(meetingId, self.getAttendeeId(), topic, bytes);
    }

    @Override
    public boolean realtimeLocalMute() {
        if (!started) {
            return false;
        }
        muted = true;
        ChimeMedia.mute(meetingId, self.getAttendeeId(), true);
        return true;
    }

    @Override
    public boolean realtimeLocalUnmute() {
        if (!started) {
            return false;
        }
        muted = false;
        ChimeMedia.mute(meetingId, self.getAttendeeId(), false);
        return true;
    }

    @Override
    public boolean realtimeSetVoiceFocusEnabled(boolean enabled) {
        if (!started) {
            return false;
        }
        voiceFocus = enabled;
        return true;
    }

    @Override
    public boolean realtimeIsVoiceFocusEnabled() {
        return voiceFocus;
    }

    @Override
    public void startLocalVideo() {
        // Only marks the own video as on; no camera is opened and no frames are made, so
        // getFramesSent stays unchanged. The SDK captures from its own camera here.
        startSending(null);
    }

    @Override
    public void startLocalVideo(VideoSource source) {
        startSending(source);
    }

    @Override
    public void stopLocalVideo() {
        if (!localVideo) {
            return;
        }
        stopSending();
        ChimeMedia.video(meetingId, self.getAttendeeId(), false);
    }

    @Override
    public void startRemoteVideo() {
        if (remoteVideo) {
            return;
        }
        remoteVideo = true;
        for (String attendeeId : ChimeMedia.attendeeIds(meetingId)) {
            ChimeMedia.Participant participant = ChimeMedia.attendee(meetingId, attendeeId);
            if (!attendeeId.equals(self.getAttendeeId()) && participant.tileId != 0) {
                tileChanged(participant.tileId, attendeeId, TILE_ADDED);
                if (participant.videoPaused) {
                    tileChanged(participant.tileId, attendeeId, TILE_PAUSED);
                }
            }
        }
    }

    @Override
    public void stopRemoteVideo() {
        if (!remoteVideo) {
            return;
        }
        for (VideoTileState tile : new ArrayList<>(tiles.values())) {
            if (!tile.isLocalTile()) {
                tileChanged(tile.getTileId(), tile.getAttendeeId(), TILE_REMOVED);
            }
        }
        remoteVideo = false;
    }

    @Override
    public void switchCamera() {
        // Only swaps between two fixed device records named here; no capture is touched. The SDK
        // moves its capture to another of the phone's cameras.
        camera = camera.getType() == MediaDeviceType.VIDEO_FRONT_CAMERA
                ? new MediaDevice("Back camera", MediaDeviceType.VIDEO_BACK_CAMERA)
                : new MediaDevice("Front camera", MediaDeviceType.VIDEO_FRONT_CAMERA);
    }

    @Override
    public MediaDevice getActiveCamera() {
        return camera;
    }

    /** The phone's audio outputs (AudioManager's), one route a kind. */
    @Override
    public List<MediaDevice> listAudioDevices() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<MediaDevice> devices = new ArrayList<>();
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            MediaDevice device = toMediaDevice(info);
            boolean known = false;
            for (MediaDevice other : devices) {
                known |= other.getType() == device.getType();
            }
            if (device.getType() != MediaDeviceType.OTHER && !known) {
                devices.add(device);
            }
        }
        if (devices.isEmpty()) {
            devices.add(new MediaDevice("Handset", MediaDeviceType.AUDIO_HANDSET));
            devices.add(new MediaDevice("Speaker", MediaDeviceType.AUDIO_BUILTIN_SPEAKER));
        }
        return devices;
    }

    @Override
    public void chooseAudioDevice(MediaDevice mediaDevice) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(mediaDevice.getType() == MediaDeviceType.AUDIO_BUILTIN_SPEAKER);
        audioManager.setBluetoothScoOn(mediaDevice.getType() == MediaDeviceType.AUDIO_BLUETOOTH);
        audioDevice = mediaDevice;
    }

    @Override
    public MediaDevice getActiveAudioDevice() {
        return audioDevice;
    }

    @Override
    public void bindVideoView(VideoRenderView videoView, int tileId) {
        // Only records the view. The only frames that reach it are those of the app's video
        // source, and only on the local tile. The SDK renders every tile's incoming video into the
        // bound view.
        boundViews.put(tileId, videoView);
    }

    @Override
    public void unbindVideoView(int tileId) {
        boundViews.remove(tileId);
    }

    // --- what runs and tests read --------------------------------------------------------

    public boolean isStarted() {
        return started;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLocalVideoOn() {
        return localVideo;
    }

    /** The app's source the own video is taken from, null for the SDK's camera. */
    public VideoSource getLocalVideoSource() {
        return localVideoSource;
    }

    /** The frames of the app's video source sent so far. */
    public int getFramesSent() {
        return framesSent;
    }

    public VideoFrame getLastFrameSent() {
        return lastFrameSent;
    }

    public boolean isRemoteVideoOn() {
        return remoteVideo;
    }

    public VideoRenderView getBoundView(int tileId) {
        return boundViews.get(tileId);
    }

    /** Audio routes appear or go (a headset plugged in): the observers hear the new list. */
    public void audioDevicesChanged() {
        List<MediaDevice> devices = listAudioDevices();
        if (!devices.contains(audioDevice)) {
            chooseAudioDevice(defaultAudioDevice(devices));
        }
        post(() -> {
            for (DeviceChangeObserver observer : deviceChangeObservers) {
                observer.onAudioDeviceChanged(devices);
            }
        });
    }

    // --- the media service's side (ChimeMedia) -------------------------------------------

    public void attendeesJoined(AttendeeInfo[] infos) {
        post(() -> {
            for (RealtimeObserver observer : realtimeObservers) {
                observer.onAttendeesJoined(infos);
            }
        });
    }

    public void attendeesLeft(AttendeeInfo[] infos) {
        post(() -> {
            for (RealtimeObserver observer : realtimeObservers) {
                observer.onAttendeesLeft(infos);
            }
        });
    }

    public void attendeesMuted(AttendeeInfo[] infos, boolean muted) {
        post(() -> {
            for (RealtimeObserver observer : realtimeObservers) {
                if (muted) {
                    observer.onAttendeesMuted(infos);
                } else {
                    observer.onAttendeesUnmuted(infos);
                }
            }
        });
    }

    public void volumeChanged(VolumeUpdate[] updates) {
        post(() -> {
            for (RealtimeObserver observer : realtimeObservers) {
                observer.onVolumeChanged(updates);
            }
        });
    }

    public void signalChanged(SignalUpdate[] updates) {
        post(() -> {
            for (RealtimeObserver observer : realtimeObservers) {
                observer.onSignalStrengthChanged(updates);
            }
        });
    }

    public void activeSpeakersDetected(AttendeeInfo[] infos) {
        post(() -> {
            for (ActiveSpeakerObserver observer : activeSpeakerObservers) {
                observer.onActiveSpeakerDetected(infos);
            }
        });
    }

    /** A tile changes; a remote one reaches this session only while it receives remote video. */
    public void tileChanged(int tileId, String attendeeId, int change) {
        boolean local = attendeeId.equals(self.getAttendeeId());
        if (!local && !remoteVideo) {
            return;
        }
        VideoTileState state;
        if (change == TILE_ADDED) {
            // Every tile gets a fixed 640 by 480 size, unlike the SDK, whose tiles carry the width
            // and height of the video actually received.
            state = new VideoTileState(tileId, attendeeId, VIDEO_WIDTH, VIDEO_HEIGHT, VideoPauseState.Unpaused, local);
            tiles.put(tileId, state);
        } else if (change == TILE_REMOVED) {
            state = tiles.remove(tileId);
        } else {
            state = tiles.get(tileId);
            if (state != null) {
                state.setPauseState(change == TILE_PAUSED ? VideoPauseState.PausedForPoorConnection : VideoPauseState.Unpaused);
            }
        }
        if (state == null) {
            return;
        }
        VideoTileState tile = state;
        post(() -> {
            for (VideoTileObserver observer : videoTileObservers) {
                switch (change) {
                    case TILE_ADDED:
                        observer.onVideoTileAdded(tile);
                        break;
                    case TILE_REMOVED:
                        observer.onVideoTileRemoved(tile);
                        break;
                    case TILE_PAUSED:
                        observer.onVideoTilePaused(tile);
                        break;
                    default:
                        observer.onVideoTileResumed(tile);
                        break;
                }
            }
        });
    }

    public void dataMessageReceived(DataMessage message) {
        post(() -> {
            Set<DataMessageObserver> observers = dataMessageObservers.get(message.getTopic());
            if (observers != null) {
                for (DataMessageObserver observer : observers) {
                    observer.onDataMessageReceived(message);
                }
            }
        });
    }

    /** The service ended the meeting for everyone. */
    public void meetingEnded() {
        if (!started) {
            return;
        }
        stopSending();
        stopped(MeetingSessionStatusCode.AudioCallEnded);
    }

    // ---------------------------------------------------------------------------------------

    private void startSending(VideoSource source) {
        if (!started) {
            return;
        }
        if (localVideoSource != null) {
            localVideoSource.removeVideoSink(localSink);
        }
        localVideoSource = source;
        if (source != null) {
            source.addVideoSink(localSink);
        }
        if (!localVideo) {
            localVideo = true;
            ChimeMedia.video(meetingId, self.getAttendeeId(), true);
        }
    }

    private void stopSending() {
        if (localVideoSource != null) {
            localVideoSource.removeVideoSink(localSink);
            localVideoSource = null;
        }
        localVideo = false;
    }

    private void stopped(MeetingSessionStatusCode code) {
        started = false;
        remoteVideo = false;
        tiles.clear();
        MeetingSessionStatus status = new MeetingSessionStatus(code);
        post(() -> {
            for (AudioVideoObserver observer : audioVideoObservers) {
                observer.onAudioSessionStopped(status);
            }
            for (AudioVideoObserver observer : audioVideoObservers) {
                observer.onVideoSessionStopped(status);
            }
        });
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    private static MediaDevice defaultAudioDevice(List<MediaDevice> devices) {
        for (MediaDeviceType type : new MediaDeviceType[]{MediaDeviceType.AUDIO_BLUETOOTH,
                MediaDeviceType.AUDIO_WIRED_HEADSET, MediaDeviceType.AUDIO_BUILTIN_SPEAKER}) {
            for (MediaDevice device : devices) {
                if (device.getType() == type) {
                    return device;
                }
            }
        }
        return devices.get(0);
    }

    private static MediaDevice toMediaDevice(AudioDeviceInfo info) {
        switch (info.getType()) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return new MediaDevice("Handset", MediaDeviceType.AUDIO_HANDSET);
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return new MediaDevice("Speaker", MediaDeviceType.AUDIO_BUILTIN_SPEAKER);
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return new MediaDevice("Wired headset", MediaDeviceType.AUDIO_WIRED_HEADSET);
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                CharSequence name = info.getProductName();
                return new MediaDevice(name == null || name.length() == 0 ? "Bluetooth" : name.toString(),
                        MediaDeviceType.AUDIO_BLUETOOTH);
            default:
                return new MediaDevice(String.valueOf(info.getProductName()), MediaDeviceType.OTHER);
        }
    }
}
