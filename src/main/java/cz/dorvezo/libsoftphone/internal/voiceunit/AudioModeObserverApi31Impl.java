/*
 * Feeds AudioManager mode changes into the base class's wait for a mode switch; the listener is
 * registered on the main thread's executor only while a wait is active.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioManager;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Hears mode changes from AudioManager's mode listener, which exists from API 31.
 */
public class AudioModeObserverApi31Impl extends AudioModeObserverApiBase {
    private final AudioManager.OnModeChangedListener mModeListener = mode -> onAudioModeChanged();
    private boolean mListening = false;

    public AudioModeObserverApi31Impl(Listener listener, AudioManager audioManager) {
        super(listener, audioManager);
    }

    @Override
    protected void startListening() {
        // The flag keeps start and stop from repeating, so the tearDown at the start of each wait
        // never adds or removes the listener twice.
        if (mListening) return;
        mListening = true;
        getAudioManager().addOnModeChangedListener(AndroidUtil.getContext().getMainExecutor(), mModeListener);
    }

    @Override
    protected void stopListening() {
        if (!mListening) return;
        mListening = false;
        getAudioManager().removeOnModeChangedListener(mModeListener);
    }
}
