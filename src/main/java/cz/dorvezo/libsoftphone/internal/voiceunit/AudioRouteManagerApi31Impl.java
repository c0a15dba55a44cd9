/*
 * Selects the call audio device through AudioManager's communication-device calls. setRoute maps
 * an AudioRoute to a device type and an optional backup type, and tries each in turn through
 * trySetCommunicationDevice. If neither works, it clears the selection. getRoute reads the current
 * device back. Device-change callbacks arrive on the main executor between registerListeners and
 * unregisterListeners, and are passed on as ApiListener.onRouteChanged.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.data.AudioRoute;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class AudioRouteManagerApi31Impl extends AudioRouteManagerApiBase implements AudioManager.OnCommunicationDeviceChangedListener {
    private static final Log LOG = new Log(AudioRouteManagerApi31Impl.class);

    public AudioRouteManagerApi31Impl(AudioManager audioManager, ApiListener listener) {
        super(audioManager, listener);
    }

    @Override
    public AudioRoute getRoute() {
        // A null device means nothing is selected, which is reported as Unselected rather than
        // guessed from the available devices.
        final AudioDeviceInfo info = getAudioManager().getCommunicationDevice();

        if (info == null) {
            LOG.info("No communication device is currently set.");
            return AudioRoute.Unselected;
        }

        LOG.info("Current audio route is: <%s>, type <%d>", info.getProductName(), info.getType());
        return AudioRoute.fromAudioDeviceInfo(info);
    }

    /**
     * Only devices whose type matches exactly are considered. The result is true only when
     * AudioManager accepts the chosen device, so an available but rejected device still counts as
     * failure.
     */
    private boolean trySetCommunicationDevice(int type) {
        List<AudioDeviceInfo> candidates = getAudioManager().getAvailableCommunicationDevices()
                .stream()
                .filter(x -> x.getType() == type)
                .collect(Collectors.toList());

        if (candidates.isEmpty()) {
            LOG.info("Could not set audio route type <%d>, no such route available", type);
            return false;
        }

        AudioDeviceInfo candidate;
        // Example: if a device named as a watch comes first and a headset second, the headset is
        // chosen. If every SCO device looks like a watch, the first one is used anyway.
        if ((type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) && candidates.size() > 1) {
            // With several SCO devices, prefer one whose name does not mark it as a watch
            candidate = candidates.stream()
                    .filter(it -> !isBtWatch(it))
                    .findFirst()
                    .orElseGet(() -> candidates.get(0));
        } else {
            candidate = candidates.get(0);
        }

        if (getAudioManager().setCommunicationDevice(candidate)) {
            LOG.info("Setting audio route to type <%d>, name <%s>", type,  candidate.getProductName());
            return true;
        }

        LOG.info("Could not set audio route type <%d>", type);
        return false;
    }

    @Override
    public void setRoute(AudioRoute route, boolean force) {
        // Unselected always clears the selection, whatever the value of force.
        if (route == AudioRoute.Unselected) {
            getAudioManager().clearCommunicationDevice();
            return;
        }

        // getRoute may return Unselected, so any concrete route requested while nothing is
        // selected always proceeds.
        if (!force && getRoute() == route) {
            // No-op if same as current, unless forced
            return;
        }

        final int type;
        final int backup;

        // A backup of -1 means there is no second type to try. Routes not listed here fall back to
        // the earpiece.
        switch (route) {
            case Speaker:
                type = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
                backup = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE;
                break;

            case BluetoothSCO:
                type = AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
                backup = -1;
                break;

            case Receiver:
                type = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                backup = -1;
                break;

            case Headset:
                type = AudioDeviceInfo.TYPE_WIRED_HEADSET;
                backup = AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
                break;

            default:
                type = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                backup = -1;
        }

        LOG.info("Trying to set audio route %s, selected type %d.", route.name(), type);
        if (trySetCommunicationDevice(type)) {
            // Worked first try
            return;
        }

        // Example: asking for Headset with only wired headphones plugged in fails on
        // TYPE_WIRED_HEADSET and then succeeds on the backup TYPE_WIRED_HEADPHONES.
        if (backup != -1) {
            LOG.info("...Trying to connect to backup device type %d", backup);
            if (trySetCommunicationDevice(backup)) {
                return;
            }
        }

        LOG.info("Setting audio route %s failed, resetting routing configuration", route.name());
        // Clearing here cancels any earlier selection rather than leaving a stale device in place
        // after a failed change.
        getAudioManager().clearCommunicationDevice();
    }

    public boolean isBtWatch(@NonNull final AudioDeviceInfo info) {
        // Matching is a case-insensitive substring test on the product name. Locale.ROOT keeps the
        // lowercasing independent of the user's language.
        return info.getProductName().toString().toLowerCase(Locale.ROOT).contains("watch");
    }

    @Override
    public boolean hasOnlyBluetoothWatch() {
        final List<AudioDeviceInfo> btList = getAudioManager().getAvailableCommunicationDevices()
                .stream()
                .filter(it -> it.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                .collect(Collectors.toList());

        // With no SCO devices at all the answer is false, so an empty list is never reported as
        // all watches.
        final long btCount = btList.size();
        if (btCount == 0) {
            return false;
        }

        // If all connected BT devices are Bluetooth watches, return true
        final boolean hasOnlyBtwatches = (btList.stream()
                .filter(this::isBtWatch).count()) == btCount;

        LOG.info("Device has only Bluetooth watch status: %b", hasOnlyBtwatches);
        return hasOnlyBtwatches;
    }

    @Override
    public void onCommunicationDeviceChanged(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            LOG.info("Communication device setting has been reset.");
        } else {
            LOG.info("Communication device changed to type <%d>, name <%s>", device.getType(), device.getProductName());
        }

        // The listener is notified both when a device is set and when the selection is reset.
        getListener().onRouteChanged();
    }

    @Override
    public void tearDown() {
        getAudioManager().clearCommunicationDevice();
    }

    @Override
    public void unregisterListeners() {
        getAudioManager().removeOnCommunicationDeviceChangedListener(this);
    }

    @Override
    public void registerListeners() {
        // Callbacks are delivered on the main thread through the context's main executor.
        getAudioManager().addOnCommunicationDeviceChangedListener(AndroidUtil.getContext().getMainExecutor(), this);
    }
}
