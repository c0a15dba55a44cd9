/*
 * Detects audio mode changes by polling: while running, a handler callback reads the current mode
 * every 150 ms, calls onAudioModeChanged when it differs from the value read last time, and then
 * reschedules itself. mScheduled keeps at most one callback pending on the handler.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioManager;

import cz.dorvezo.ali.AndroidUtil;

public class AudioModeObserverApi23Impl extends AudioModeObserverApiBase {

    private static final int POLLING_INTERVAL_MILLIS = 150;

    private boolean mRunning = false;
    private boolean mScheduled = false;
    /**
     * Starts as MODE_INVALID, so the first poll reports a change unless getMode itself returns
     * MODE_INVALID; stopListening does not reset it.
     */
    private int mCurrentAudioMode = AudioManager.MODE_INVALID;

    private final Runnable mUpdateCallback = () -> {
        // Cleared first so that schedule, called at the end, can post the next tick.
        mScheduled = false;
        int newAudioMode = getAudioManager().getMode();
        if (newAudioMode != mCurrentAudioMode) {
            onAudioModeChanged();
        }
        mCurrentAudioMode = newAudioMode;
        schedule();
    };

    public AudioModeObserverApi23Impl(Listener listener, AudioManager audioManager) {
        super(listener, audioManager);
    }

    @Override
    protected void startListening() {
        mRunning = true;
        schedule();
    }

    @Override
    protected void stopListening() {
        mRunning = false;
        // Removing the pending callback and clearing mScheduled lets a later startListening post a
        // fresh tick.
        AndroidUtil.handler.removeCallbacks(mUpdateCallback);
        mScheduled = false;
    }

    /**
     * Schedules next tick if it is not scheduled yet.
     */
    private void schedule() {
        if (!mRunning) return;
        if (mScheduled) return;
        AndroidUtil.handler.postDelayed(mUpdateCallback, POLLING_INTERVAL_MILLIS);
        mScheduled = true;
    }
}
