/*
 * Tracks Android audio focus for the native side and reports focus changes back to it.
 * requestAudioFocus asks the system for focus through an Api23 or Api26 helper, picked once by
 * platform level, and stores whether the request was granted. FocusChangeListener later receives
 * the system's focus changes, updates the same flag and forwards gain or loss to the native
 * callbacks. abandonAudioFocus clears the flag and releases the request. While a ConnectionService
 * instance exists, requests are not made; true is returned and the flag is left unchanged.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.BridgeController;
import cz.dorvezo.libsoftphone.telecom.ConnectionService;

class AudioFocusManager extends VoiceUnitManager {

    private static final Log LOG = new Log(AudioFocusManager.class);

    /**
     * One listener instance is shared by every request. The legacy abandon call identifies the
     * request to release by this same object, so it must not be replaced.
     */
    private final FocusChangeListener mFocusChangeListener = new FocusChangeListener();
    private final AudioManager mAudioManager = (AudioManager) AndroidUtil.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Chosen once per manager. Api26 overrides only the request and abandon calls and reuses
     * Api23's mode-to-stream, mode-to-gain and delayed-gain mappings.
     */
    private final Api23 API = Build.VERSION.SDK_INT >= 26 ? new Api26() : new Api23();

    /**
     * Written by the request result, by the listener on gain or loss, and cleared on abandon; the
     * ConnectionService path in requestAudioFocus leaves it untouched.
     */
    private boolean mAudioFocusGranted;

    @JNI
    public AudioFocusManager() {
    }

    @Override
    @JNI
    protected boolean needsInitialization() {
        return false;
    }

    @JNI
    boolean hasAudioFocus() {
        return mAudioFocusGranted;
    }

    @JNI
    boolean requestAudioFocus(BridgeController.Mode mode) {
        if (ConnectionService.hasInstance()) {
            // With a ConnectionService instance focus is not requested here; report it as granted.
            return true;
        }
        // On API 26+ a Call or Ringtone request may be answered with a delayed grant; that result
        // is not AUDIOFOCUS_REQUEST_GRANTED, so false is stored here until a later AUDIOFOCUS_GAIN
        // reaches the listener and sets it to true.
        mAudioFocusGranted = API.requestAudioFocus(mode);

        return mAudioFocusGranted;
    }

    @JNI
    void abandonAudioFocus() {
        // Cleared before the system call, so hasAudioFocus reports false at once, before the
        // abandon request has been made.
        mAudioFocusGranted = false;
        API.abandonAudioFocus();
    }

    private void onAudioFocusGranted() {
        LOG.info("AudioFocus: Audio focus GRANTED");
        mAudioFocusGranted = true;
        native_onAudioFocusGranted();
    }

    private void onAudioFocusLost() {
        LOG.info("AudioFocus: Audio focus LOST");
        mAudioFocusGranted = false;
        native_onAudioFocusLost();
    }

    @JNI
    protected native void native_onAudioFocusGranted();

    @JNI
    protected native void native_onAudioFocusLost();

    private class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        public void onAudioFocusChange(int focusChange) {
            // A gain sets the flag and a full or transient loss clears it, each also notifying
            // native code; a ducking loss keeps the current flag, so the call audio is treated as
            // still holding focus.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    onAudioFocusGranted();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // A ducking loss is ignored.
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    onAudioFocusLost();
                    break;
                default:
                    LOG.info("AudioFocus: Unhandled focus change value: " + focusChange);
                    break;
            }
        }

    }

    /**
     * Legacy path: focus is requested by stream type and duration hint, with the shared listener
     * as the request's identity.
     */
    private class Api23 {
        public boolean requestAudioFocus(BridgeController.Mode mode) {
            int stream = getStreamType(mode);
            int duration = getFocusGainForMode(mode);

            // A mode outside Record, Playback, Call, Ringtone and DTMF maps to -1 in both tables,
            // so no system request is made and false is returned.
            if (stream != -1 && duration != -1) {
                int focusRequestResult = mAudioManager.requestAudioFocus(mFocusChangeListener,
                        stream, duration);
                return focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
            LOG.debug("Not requesting focus for mode %s", mode.name());
            return false;
        }

        public void abandonAudioFocus() {
            mAudioManager.abandonAudioFocus(mFocusChangeListener);
        }

        int getStreamType(BridgeController.Mode mode) {
            switch (mode) {
                case Record:
                case Playback:
                    return AudioManager.STREAM_MUSIC;
                case Call:
                    return AudioManager.STREAM_VOICE_CALL;
                case Ringtone:
                    return AudioManager.STREAM_RING;
                case DTMF:
                    return AudioManager.STREAM_DTMF;
                default:
                    return -1;
            }
        }

        /**
         * DTMF asks for a transient gain that lets other audio duck; the other four modes ask for
         * a plain transient gain.
         */
        int getFocusGainForMode(BridgeController.Mode mode) {
            switch (mode) {
                case DTMF:
                    return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
                case Record:
                case Call:
                case Ringtone:
                case Playback:
                    return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                default:
                    return -1;
            }
        }

        /**
         * Only consulted by the Api26 builder; Call and Ringtone accept a delayed grant, the other
         * modes do not.
         */
        boolean acceptsDelayedFocusGain(BridgeController.Mode mode) {
            switch (mode) {
                case Ringtone:
                case Call:
                    return true;
                default:
                    return false;
            }
        }
    }

    private class Api26 extends Api23 {
        /**
         * The request last sent to the system, kept so abandonAudioFocus releases that same
         * object.
         */
        AudioFocusRequest mCurrentRequest;

        @Override
        public boolean requestAudioFocus(BridgeController.Mode mode) {
            AudioFocusRequest.Builder builder = createRequestForMode(mode);
            if (builder == null) {
                return false;
            }
            
            mCurrentRequest = builder.build();
            int focusRequestResult = mAudioManager.requestAudioFocus(mCurrentRequest);
            return focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void abandonAudioFocus() {
            if (mCurrentRequest != null) {
                mAudioManager.abandonAudioFocusRequest(mCurrentRequest);
            }
            mCurrentRequest = null;
        }

        private AudioFocusRequest.Builder createRequestForMode(BridgeController.Mode mode) {
            int gain = getFocusGainForMode(mode);
            int usage = getUsageForMode(mode);

            // Only gain and usage are checked, because the content-type table falls back to
            // CONTENT_TYPE_UNKNOWN instead of returning -1.
            if (gain == -1 || usage == -1) {
                LOG.debug("Not requesting focus for mode %s", mode.name());
                return null;
            }

            AudioAttributes.Builder attributes = new AudioAttributes.Builder();
            attributes.setUsage(usage);
            attributes.setContentType(getContentTypeForMode(mode));

            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(gain);
            builder.setAudioAttributes(attributes.build());
            builder.setOnAudioFocusChangeListener(mFocusChangeListener);
            // For Call and Ringtone this lets the system answer with a delayed grant, which later
            // arrives as AUDIOFOCUS_GAIN on the shared listener.
            builder.setAcceptsDelayedFocusGain(acceptsDelayedFocusGain(mode));
            return builder;
        }

        int getUsageForMode(BridgeController.Mode mode) {
            switch (mode) {
                case Record:
                case Playback:
                    return AudioAttributes.USAGE_MEDIA;
                case Call:
                    return AudioAttributes.USAGE_VOICE_COMMUNICATION;
                case Ringtone:
                    return AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
                case DTMF:
                    return AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING;
                default:
                    return -1;
            }
        }

        int getContentTypeForMode(BridgeController.Mode mode) {
            switch (mode) {
                case DTMF:
                    return AudioAttributes.CONTENT_TYPE_SONIFICATION;
                case Record:
                case Call:
                    return AudioAttributes.CONTENT_TYPE_SPEECH;
                case Ringtone:
                case Playback:
                    return AudioAttributes.CONTENT_TYPE_MUSIC;
                default:
                    return AudioAttributes.CONTENT_TYPE_UNKNOWN;
            }
        }
    }
}
