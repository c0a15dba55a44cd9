/*
 * Shared base for audio route managers. It holds the AudioManager and the ApiListener that
 * subclasses notify. Subclasses decide how routes are read, set and watched, and when listeners
 * are attached. The base derives the set of available routes from the devices AudioManager
 * reports, and exposes it both as a set and as an array.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.data.AudioRoute;

import java.util.HashSet;

public abstract class AudioRouteManagerApiBase {
    private static final Log LOG = new Log(AudioRouteManagerApiBase.class);

    public abstract AudioRoute getRoute();
    public abstract void setRoute(AudioRoute newRoute, boolean forcePerform);
    public abstract boolean hasOnlyBluetoothWatch();
    public abstract void tearDown();
    public abstract void unregisterListeners();
    public abstract void registerListeners();

    private final AudioManager mAudioManager;
    private final ApiListener mListener;

    /**
     * Implementations call onRouteChanged when the selected route changes and
     * onAvailableRoutesChanged when the set of usable routes changes.
     */
    public interface ApiListener {
        void onAvailableRoutesChanged();
        void onRouteChanged();
    }

    public AudioRouteManagerApiBase(AudioManager audioManager, ApiListener listener) {
        mAudioManager = audioManager;
        mListener = listener;
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onSettingsChanged() {
    }

    @NonNull
    public ApiListener getListener() {
        return mListener;
    }

    @NonNull
    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public HashSet<AudioRoute> getAvailableRouteSet() {
        // GET_DEVICES_ALL lists both input and output devices, and the set absorbs a type that
        // appears more than once.
        AudioDeviceInfo[] deviceInfos = getAudioManager().getDevices(AudioManager.GET_DEVICES_ALL);
        
        HashSet<AudioRoute> availableRoutes = new HashSet<>();
        // Several device types can map to one route; for example, wired headphones and a wired
        // headset together still yield a single Headset entry. Types not handled below are
        // ignored.
        for (AudioDeviceInfo info : deviceInfos) {
            if (info.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                availableRoutes.add(AudioRoute.Receiver);
            }
            else if (info.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER || info.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE)
            {
                // The safe built-in speaker output is treated as speaker too
                availableRoutes.add(AudioRoute.Speaker);
            }
            else if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                availableRoutes.add(AudioRoute.Headset);
            }
            else if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                availableRoutes.add(AudioRoute.BluetoothSCO);
            }
        }

        return availableRoutes;
    }

    @NonNull
    public AudioRoute[] getAvailableRoutes() {
        HashSet<AudioRoute> routes = getAvailableRouteSet();
        // Element order follows HashSet iteration, so callers must not rely on a fixed order of
        // routes.
        return routes.toArray(new AudioRoute[routes.size()]);
    }
}
