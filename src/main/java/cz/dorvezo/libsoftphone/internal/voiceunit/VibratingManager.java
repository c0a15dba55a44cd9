/*
 * Drives ringing vibration through the system Vibrator. mVibrator is held only while a repeating
 * pattern runs, which lets isVibrating and stopVibrating reflect and cancel that pattern. A
 * vibration that plays once is released at once. shouldRingerVibrate decides from Do Not Disturb,
 * the ringer mode and the vibrate-when-ringing setting whether a ringing call should vibrate.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.libsoftphone.internal.DndUtil;

public class VibratingManager extends VoiceUnitManager {
    private Vibrator mVibrator;
    /**
     * Waveform in milliseconds, alternating off and on starting with off: no delay, 500 on, 300
     * off, 500 on, 300 off. One pass lasts 1600 ms. A repeat index of 0 loops it from the start.
     */
    private final static long[] VIBRATION = { 0, 500, 300, 500, 300 };
    
    @JNI
    @Override
    protected boolean needsInitialization() {
        // No setup is needed, so the inherited initialize and deinitialize stay empty.
        return false;
    }

    @JNI
    protected boolean vibrate(boolean once) {
        // Any running repeating pattern is cancelled first, so at most one vibration is ever
        // tracked.
        stopVibrating();
        mVibrator = (Vibrator)AndroidUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A missing or non-vibrating device leaves nothing tracked and reports false.
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            mVibrator = null;
            return false;
        }
        
        // Before Android O the legacy pattern overload is used; later versions wrap the same
        // pattern in a VibrationEffect. In both, -1 plays once and 0 repeats.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mVibrator.vibrate(VIBRATION, once ? -1 : 0);
        } else {
            mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATION, once ? -1 : 0));
        }
        if (once) {
            // A single vibration ends on its own, so it is not kept for cancelling.
            mVibrator = null;
        }
        return true;
    }

    /** Stop an earlier started vibration, if any. */
    @JNI
    protected boolean stopVibrating() {
        if (mVibrator == null) {
            return false;
        }
        mVibrator.cancel();
        mVibrator = null;
        return true;
    }

    @JNI
    protected boolean isVibrating() {
        // A single vibration that is still playing reports false, because it is not tracked.
        return mVibrator != null;
    }

    @JNI
    protected boolean shouldRingerVibrate() {
        // Do Not Disturb suppresses vibration unless the caller counts as a priority number.
        if (DndUtil.isDndOn() && !DndUtil.isPriorityNumberCalling()) {
            return false;
        }
        
        Context ctx = AndroidUtil.getApplicationContext();
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return false;
        }
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        }

        // Other option is that we are in plain normal. Then we may still check the important
        // configuration: the ringtone/vibrate action when ringing. 
        return (Settings.System.getInt(ctx.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0) > 0);
    }
}
