/*
 * Exposes audio routing to native code. It hands route queries and changes to an API object built
 * by initApi: a ConnectionService-based one when requested, otherwise one chosen by platform
 * level. Device-callback and API listeners are registered only while there are non-terminal calls,
 * driven by onCallRepositoryChanged. Device add or remove events and API events reach native code
 * through onAvailableRoutesChanged and onRouteChanged.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;

public class AudioRouteManager extends VoiceUnitManager implements AudioRouteManagerApiBase.ApiListener {

    private static final Log LOG = new Log(AudioRouteManager.class);

    /**
     * True only between registerListeners and unregisterListeners; both methods check it, so
     * repeated calls do nothing.
     */
    private boolean mListenersRegistered = false;

    private final AudioDeviceCallback mAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            onAvailableRoutesChanged();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            onAvailableRoutesChanged();
        }
    };

    private final AudioManager mAudioManager = AndroidUtil.getSystemService(AudioManager.class);
    private AudioRouteManagerApiBase mApi;

    @Override
    protected void reinitialize(boolean useConnectionService) {
        // The API object is rebuilt only when the requested mode differs from the current one; for
        // example, passing true while mApi is an Api31 or Api23 implementation swaps it for the
        // ConnectionService one.
        if (useConnectionService != (mApi instanceof AudioRouteManagerApiConnectionServiceImpl)) {
            // Read before deinitialize, because deinitialize calls unregisterListeners and clears
            // the flag; it is used to restore registration on the new API object.
            boolean wereListenersRegistered = mListenersRegistered;
            deinitialize();
            initialize(useConnectionService);
            if (wereListenersRegistered) {
                registerListeners();
            }
        }
    }

    @JNI
    @Override
    protected void initialize(boolean useConnectionService) {
        // The device callback is registered here regardless of mListenersRegistered, so
        // deinitialize removes it whether or not that flag is set.
        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        initApi(useConnectionService);
    }

    @JNI
    @Override
    protected void deinitialize() {
        // Runs before mApi.tearDown, because unregisterListeners calls into the current API
        // object.
        unregisterListeners();
        mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        mApi.tearDown();
    }

    public void initApi(boolean useConnectionService) {
        if (useConnectionService) {
            mApi =  new AudioRouteManagerApiConnectionServiceImpl(mAudioManager, this);
            return;
        }
        mApi =
            (Build.VERSION.SDK_INT >= 31)
                ? new AudioRouteManagerApi31Impl(mAudioManager, this)
                : new AudioRouteManagerApi23Impl(mAudioManager, this);
    }

    @JNI
    protected AudioRoute getRoute() {
        return mApi.getRoute();
    }

    @JNI
    protected void setRoute(AudioRoute route, boolean forcePerform) {
        mApi.setRoute(route, forcePerform);
    }

    @JNI
    protected AudioRoute[] getAvailableRoutes() {
        return mApi.getAvailableRoutes();
    }

    @JNI
    public void onCallRepositoryChanged() {
        // With no non-terminal calls left, device and API listeners are dropped; any remaining
        // call registers them again.
        if (Instance.Calls.getNonTerminalCount() == 0) {
            unregisterListeners();
        } else {
            registerListeners();
        }
    }

    private void unregisterListeners() {
        if (!mListenersRegistered) return;

        mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        mApi.unregisterListeners();
        mListenersRegistered = false;
    }

    private void registerListeners() {
        if (mListenersRegistered) return;
        // Set before the registration calls, so a nested registerListeners call during them
        // returns early.
        mListenersRegistered = true;

        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        mApi.registerListeners();
    }

    @JNI
    protected boolean hasOnlyBluetoothWatch() {
        boolean result = mApi.hasOnlyBluetoothWatch();
        LOG.info("Has only bluetooth watch %b", result);
        return result;
    }

    @Override
    @JNI
    protected boolean needsInitialization() {
        return true;
    }

    /**
     * Also serves as the ApiListener callback, so route-availability events from both the device
     * callback and the API object end up in native code.
     */
    @Override
    @JNI
    public native void onAvailableRoutesChanged();

    @Override
    @JNI
    public native void onRouteChanged();
}
