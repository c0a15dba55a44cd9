package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioManager;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.telecom.ConnectionService;
import cz.dorvezo.libsoftphone.telecom.TelecomUtil;

/**
 * <p>
 * This class manages the android audio mode (MODE_NORMAL, MODE_RINGTONE, ...)
 * </p>
 * <p>
 *     The class manages requests to set a certain mode asynchronously. It then waits for confirmation that mode was
 *     properly set and reports the results back to the Bridge via a callback method.
 * </p>
 */
public class AudioModeManager extends VoiceUnitManager implements AudioModeObserverApiBase.Listener {

    private static final Log LOG = new Log(AudioModeManager.class);
    private static final long MODE_SWITCH_TIMEOUT_MILLIS = 2000L;

    private final AudioManager mAudioManager = AndroidUtil.getSystemService(AudioManager.class);

    private AudioModeObserverApiBase mObserver;

    private boolean mEnforcing = false;
    private int mTargetMode = AudioManager.MODE_NORMAL;

    @JNI
    public AudioModeManager() {}

    @JNI
    @Override
    protected boolean needsInitialization() {
        return true;
    }

    /**
     * Requests audio mode change. The mode is not guaranteed to be switched. Results will be reported back
     * via native callbacks to onModeSwitchSuccess or onModeSwitchFailed.
     * @param mode [in] android AudioManager mode id
     */
    @JNI
    protected void setMode(int mode) {
        setMode(mode, false);
    }

    /**
     * Every path either reports a result or returns silently. The early returns for an external
     * call, a forbidden switch or Telecom ownership leave the request unreported and the observer
     * in whatever state the return left it.
     */
    private void setMode(int mode, boolean enforcing) {

        mTargetMode = mode;
        mEnforcing = enforcing;

        // The result is posted instead of reported inline, so native callers always receive it
        // asynchronously, even when the mode already matches.
        if (getMode() == mode) {
            AndroidUtil.handler.post(() -> {
                reportResult(true);
            });
            return;
        }

        if (mode == AudioManager.MODE_NORMAL && TelecomUtil.hasExternalCall()) {
            // Another telecom call is in progress; do not reset the mode to MODE_NORMAL under it.
            LOG.info("Not switching audio mode to normal, because external call was detected...");
            return;
        }
        // The observer is armed before the mode changes so the switch cannot be missed; with the
        // early returns below it keeps waiting and then calls onAudioModeSwitchTimeout.
        mObserver.waitForModeSwitch(MODE_SWITCH_TIMEOUT_MILLIS);

        // MODE_IN_CALL is considered owned by a cellular call; only a forced retry overrides it.
        if (isModeSwitchForbidden()) {
            if (!enforcing) {
                LOG.warning("Audio mode switch is forbidden. Will not change mode.");
                return;
            } else {
                LOG.warning("Audio mode switch is forbidden, forcing audio mode switch.");
            }
        }

        if (ConnectionService.hasInstance()) {
            // With a ConnectionService instance the mode is left to Telecom unless enforcing.
            if (!enforcing) {
                LOG.info("Audio mode switch is Telecom API responsibility. Will not change mode.");
                return;
            } else {
                LOG.warning("Telecom API failed to switch audio mode, forcing audio mode switch.");
            }
        }

        mAudioManager.setMode(mTargetMode);
    }

    // Used as timeout fallback when MODE_IN_COMMUNICATION was not reached.
    private void forceSetMode() {
        setMode(mTargetMode, true);
    }

    @JNI
    protected int getMode() {
        return mAudioManager.getMode();
    }

    private boolean isModeSwitchForbidden() {
        int currentMode = mAudioManager.getMode();
        return currentMode == AudioManager.MODE_IN_CALL;
    }

    // If the wait times out and this mode is not achieved, the switch is forced.
    private boolean shouldEnforceTargetMode() {
        return mTargetMode == AudioManager.MODE_IN_COMMUNICATION;
    }

    @Override
    public boolean onAudioModeSwitchDetected() {
        if (mAudioManager.getMode() == mTargetMode) {
            reportResult(true);
            return true;
        }
        return false;
    }

    @Override
    public void onAudioModeSwitchTimeout() {
        int currentMode = mAudioManager.getMode();

        if (currentMode == mTargetMode) {
            reportResult(true);
        } else if (!mEnforcing && shouldEnforceTargetMode()) {
            forceSetMode();
        } else {
            reportResult(false);
        }
    }

    @Override
    protected void reinitialize(boolean fromTick) {
        if (mObserver == null) {
            // The observer is recreated only when deinitialize has not run or a fresh instance
            // starts; deinitialize tears the observer down but leaves the reference in place.
            initialize(fromTick);
        }
    }

    @Override
    protected void initialize(boolean fromTick) {
        mObserver =
                (Build.VERSION.SDK_INT >= 31)
                        ? new AudioModeObserverApi31Impl(this, mAudioManager)
                        : new AudioModeObserverApi23Impl(this, mAudioManager);
    }

    @Override
    protected void deinitialize() {
        // -2 is not a valid AudioManager mode, so stale observer callbacks cannot match it and
        // report success.
        mTargetMode = AudioManager.MODE_INVALID;
        mEnforcing = false;
        mObserver.tearDown();
    }

    private void reportResult(boolean success) {

        if (success) {
            LOG.info("Mode switch successful, new mode %d", mTargetMode);
            onModeSwitchSuccess(mTargetMode);
        } else {
            LOG.warning("Mode switch failed, desired mode %d", mTargetMode);
            onModeSwitchFailed();
        }

        // Each request ends after one report; the observer is torn down and mTargetMode is reset.
        deinitialize();
    }

    @JNI
    private native void onModeSwitchSuccess(int mode);

    @JNI
    private native void onModeSwitchFailed();
}
