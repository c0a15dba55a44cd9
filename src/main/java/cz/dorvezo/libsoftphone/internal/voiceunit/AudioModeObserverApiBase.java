package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioManager;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Watches the audio mode while a mode switch is awaited: each change is offered to the listener
 * until it accepts one, or the wait times out. A torn-down observer can wait again.
 */
public abstract class AudioModeObserverApiBase {
    public interface Listener {
        /** Returns true when the change completes the awaited switch. */
        boolean onAudioModeSwitchDetected();

        void onAudioModeSwitchTimeout();
    }

    private final Listener mListener;
    private final AudioManager mAudioManager;
    private boolean mWaiting = false;

    private final Runnable mTimeout = this::onTimeout;

    public AudioModeObserverApiBase(Listener listener, AudioManager audioManager) {
        mListener = listener;
        mAudioManager = audioManager;
    }

    protected AudioManager getAudioManager() {
        return mAudioManager;
    }

    protected abstract void startListening();

    protected abstract void stopListening();

    public void waitForModeSwitch(long timeoutMillis) {
        // Tear down first, so an earlier wait's timeout cannot fire into this one.
        tearDown();
        mWaiting = true;
        startListening();
        AndroidUtil.handler.postDelayed(mTimeout, timeoutMillis);
    }

    private void onTimeout() {
        // Cleared before the listener runs, so a change heard during the callback is not offered.
        mWaiting = false;
        stopListening();
        mListener.onAudioModeSwitchTimeout();
    }

    protected void onAudioModeChanged() {
        // Changes heard outside a wait are ignored; a rejected change keeps the wait running.
        if (mWaiting && mListener.onAudioModeSwitchDetected()) {
            tearDown();
        }
    }

    public void tearDown() {
        mWaiting = false;
        AndroidUtil.handler.removeCallbacks(mTimeout);
        // Called even when not listening, so stopListening must tolerate that.
        stopListening();
    }
}
