// Stand-in for the native core's voice unit, the part of the SIP engine that runs a call's audio
// through the Java managers beside it (as the core does over JNI): it starts them with the first
// call and stops them after the last, vibrates while a call rings, holds audio focus and the
// communication mode while a call's audio runs, and routes that audio (the user's choice, or the
// best route the phone has). The managers' native callbacks come back here (see the Shadow*
// classes beside it) and decide what it does next.
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioManager;

import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.BridgeController;
import cz.dorvezo.libsoftphone.internal.OEMUtil;
import cz.dorvezo.libsoftphone.telecom.ConnectionService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceUnit implements SipEngine.Part {
    /** Routes the engine picks by itself, best first. */
    private static final List<AudioRoute> PREFERRED = Arrays.asList(
            AudioRoute.BluetoothSCO, AudioRoute.Headset, AudioRoute.Receiver, AudioRoute.Speaker);

    private static VoiceUnit sCurrent;

    private final VibratingManager mVibrating = new VibratingManager();
    private final AudioFocusManager mFocus = new AudioFocusManager();
    private final AudioModeManager mMode = new AudioModeManager();
    private final AudioRouteManager mRoute = new AudioRouteManager();
    private final List<VoiceUnitManager> mManagers = Arrays.asList(mVibrating, mFocus, mMode, mRoute);

    private final Set<CallEvent> mLive = new HashSet<>();
    private CallEvent mRinging;
    private boolean mInitialized;
    /** A call's audio is wanted (an outgoing call or an answered one). */
    private boolean mCallAudio;
    /** ...and runs: focus is held and the communication mode asked for. */
    private boolean mAudioRunning;
    /** The route the user chose, null while the engine picks. */
    private AudioRoute mChosen;

    public VoiceUnit() {
        sCurrent = this;
    }

    public static VoiceUnit current() {
        return sCurrent;
    }

    @Override
    public void onCallState(CallEvent call, Call.State state, boolean incoming) {
        if (state.isTerminal()) {
            mLive.remove(call);
        } else if (mLive.add(call) && mLive.size() == 1) {
            start();
        }
        mRoute.onCallRepositoryChanged();

        if (state == Call.State.IncomingRinging) {
            mRinging = call;
            if (mVibrating.shouldRingerVibrate()) {
                // A call waiting behind another call vibrates once, not until answered.
                mVibrating.vibrate(mLive.size() > 1);
            }
            if (!mCallAudio) {
                mFocus.requestAudioFocus(BridgeController.Mode.Ringtone);
            }
        } else if (call.equals(mRinging)) {
            mRinging = null;
            mVibrating.stopVibrating();
            if (!mCallAudio) {
                mFocus.abandonAudioFocus();
            }
        }

        if (mLive.isEmpty()) {
            stopCallAudio();
        } else if (state == Call.State.Established || (!incoming && state == Call.State.Trying)) {
            mCallAudio = true;
            startCallAudio();
        }
    }

    /**
     * The voice unit starts with the first call; Telecom owns the audio when it has the app bound
     * and this maker's phone supports call integration (OEMUtil's decision).
     */
    private void start() {
        boolean useConnectionService = ConnectionService.hasInstance()
                && OEMUtil.considerCISupport() == OEMUtil.CI_SUPPORTED;
        for (VoiceUnitManager manager : mManagers) {
            if (!manager.needsInitialization()) {
                continue;
            }
            if (mInitialized) {
                manager.reinitialize(useConnectionService);
            } else {
                manager.initialize(useConnectionService);
            }
        }
        mInitialized = true;
    }

    private void stop() {
        for (VoiceUnitManager manager : mManagers) {
            if (manager.needsInitialization()) {
                manager.deinitialize();
            }
        }
        mInitialized = false;
    }

    private void startCallAudio() {
        if (mAudioRunning) {
            return;
        }
        // Without focus now, the audio starts when the focus is granted.
        if (mFocus.requestAudioFocus(BridgeController.Mode.Call)) {
            mAudioRunning = true;
            mMode.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    private void stopCallAudio() {
        mCallAudio = false;
        mAudioRunning = false;
        mChosen = null;
        mFocus.abandonAudioFocus();
        mMode.setMode(AudioManager.MODE_NORMAL);
    }

    private AudioRoute bestRoute() {
        List<AudioRoute> available = Arrays.asList(mRoute.getAvailableRoutes());
        for (AudioRoute route : PREFERRED) {
            if (available.contains(route)) {
                return route;
            }
        }
        return AudioRoute.Unselected;
    }

    /** Routes the call's audio: the user's choice, forced, or the engine's pick. */
    private void applyRoute() {
        mRoute.setRoute(mChosen != null ? mChosen : bestRoute(), mChosen != null);
    }

    // The engine's side of Instance.Audio.

    public AudioRoute getRoute() {
        return mInitialized ? mRoute.getRoute() : AudioRoute.Unselected;
    }

    /** The user's choice; Unselected hands the choice back to the engine. */
    public void setRoute(AudioRoute route) {
        mChosen = route == AudioRoute.Unselected ? null : route;
        if (mInitialized) {
            applyRoute();
        }
    }

    // The managers' native callbacks.

    void onAudioFocusGranted() {
        if (mCallAudio && !mAudioRunning) {
            mAudioRunning = true;
            mMode.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /** Another app took the audio: the call's audio pauses until the focus comes back. */
    void onAudioFocusLost() {
        if (mAudioRunning) {
            mAudioRunning = false;
            mMode.setMode(AudioManager.MODE_NORMAL);
        }
    }

    void onModeSwitchSuccess(int mode) {
        if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            if (mAudioRunning) {
                applyRoute();
            }
        } else if (mLive.isEmpty() && mInitialized) {
            stop();
        }
    }

    /** Without the communication mode the call's audio can't run: the focus goes back. */
    void onModeSwitchFailed() {
        if (mLive.isEmpty()) {
            if (mInitialized) {
                stop();
            }
        } else if (mAudioRunning) {
            mAudioRunning = false;
            mFocus.abandonAudioFocus();
        }
    }

    /** When the route moves away from the user's choice (a headset took it), the choice is dropped. */
    void onRouteChanged() {
        AudioRoute route = mRoute.getRoute();
        if (mChosen != null && route != mChosen && route != AudioRoute.Unselected) {
            mChosen = null;
        }
    }

    /** A chosen route that went away is dropped, and the engine picks again. */
    void onAvailableRoutesChanged() {
        if (!mAudioRunning) {
            return;
        }
        if (mChosen != null && !Arrays.asList(mRoute.getAvailableRoutes()).contains(mChosen)) {
            mChosen = null;
        }
        applyRoute();
    }
}
