/*
 * Manages call audio routes by delegating to the shared ConnectionService instance instead of
 * AudioManager. It keeps the last CallAudioState it received and compares each new state with it,
 * so it only forwards actual changes as ApiListener events. registerListeners attaches this class
 * as an audio state callback. It then replays the current state after a short delay so listeners
 * get an initial report.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.Manifest;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.telecom.CallAudioState;

import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.telecom.ConnectionService;

import java.util.Collection;

/**
 * An audio route manager implementation that is backed by a {@link ConnectionService} instance
 */
public class AudioRouteManagerApiConnectionServiceImpl extends AudioRouteManagerApiBase
    implements ConnectionService.AudioStateCallback {
    private static final Log LOG = new Log(AudioRouteManagerApiConnectionServiceImpl.class);
    @Nullable private CallAudioState mCallAudioState = null;

    public AudioRouteManagerApiConnectionServiceImpl(AudioManager audioManager, ApiListener listener) {
        super(audioManager, listener);
    }

    @Override
    public AudioRoute getRoute() {
        // Without a ConnectionService the route cannot be read, and Receiver is returned as a
        // default.
        if (!ConnectionService.hasInstance()) {
            LOG.info("Could not check real audio route, ConnectionService not available");
            return AudioRoute.Receiver;
        }

        return ConnectionService.getInstance().getCurrentAudioRoute();
    }

    @Override
    public void setRoute(AudioRoute newRoute, boolean forcePerform) {
        if (!ConnectionService.hasInstance()) {
            LOG.info("Could not set audio route, ConnectionService not available");
            return;
        }

        // Example: when the supported mask includes ROUTE_BLUETOOTH and ROUTE_EARPIECE, an
        // unforced request returns without changing anything. A forced request is always passed on
        // while the service exists.
        if (!forcePerform) {
            // For an auto-selected route, if Bluetooth is among the supported routes, leave the
            // route selection to the Telecom subsystem. Otherwise set the route explicitly.
            final CallAudioState callAudioState = ConnectionService.getInstance().getCallAudioState();
            if ((callAudioState != null) &&
                    ((callAudioState.getSupportedRouteMask() & CallAudioState.ROUTE_BLUETOOTH) == CallAudioState.ROUTE_BLUETOOTH)) {
                LOG.warning("Will not set auto-selected route, relying on Telecom subsystem.");
                return;
            }
        }

        LOG.info("Setting audio route %s", newRoute.name());
        ConnectionService.getInstance().setRoute(newRoute);
    }

    private boolean isBtWatch(BluetoothDevice device) {
        // Without the BLUETOOTH_CONNECT permission this is false for every device, so
        // hasOnlyBluetoothWatch then reports false whenever any device is listed.
        return AndroidUtil.checkPermission(Manifest.permission.BLUETOOTH_CONNECT) &&
                (device.getBluetoothClass().getDeviceClass() ==
                        BluetoothClass.Device.WEARABLE_WRIST_WATCH);
    }

    @Override
    public boolean hasOnlyBluetoothWatch() {
        if (ConnectionService.hasInstance()) {
            final CallAudioState state = ConnectionService.getInstance().getCallAudioState();
            if (state != null) {
                final Collection<BluetoothDevice> supportedDevices = state.getSupportedBluetoothDevices();
                if (supportedDevices != null) {
                    // An empty device list gives false, because allMatch alone would be true on an
                    // empty stream.
                    return !supportedDevices.isEmpty() && supportedDevices.stream().allMatch(this::isBtWatch);
                }
            }
        }

        LOG.info("Could not check Bluetooth watch state");
        return false;
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState callAudioState) {
        // A null cached state marks the first update since this object was created, so both events
        // fire unconditionally.
        if (mCallAudioState == null) {
            // If this is the first change, ensure all registered callbacks
            // reach an initial state even if there was no actual change.
            getListener().onRouteChanged();
            getListener().onAvailableRoutesChanged();
        } else {
            // Route and supported mask are compared separately. For example, plugging in a headset
            // without switching to it changes only the mask and fires only
            // onAvailableRoutesChanged.
            if (callAudioState.getRoute() != mCallAudioState.getRoute()) {
                getListener().onRouteChanged();
            }
            if (callAudioState.getSupportedRouteMask() != mCallAudioState.getSupportedRouteMask()) {
                getListener().onAvailableRoutesChanged();
            }
        }
        // The new state is cached only after both comparisons against the previous one.
        mCallAudioState = callAudioState;
    }

    @Override
    public void tearDown() {
        // Nothing to do
    }

    @Override
    public void unregisterListeners() {
        if (ConnectionService.hasInstance()) {
            // The cached state is not reset here. After registering again, the replayed state
            // fires events only if it differs from the one last seen.
            ConnectionService.getInstance().unregisterAudioStateCallback(this);
        }
    }

    @Override
    public void registerListeners() {
        final ConnectionService instance = ConnectionService.getInstance();
        if (instance == null) {
            LOG.error("ConnectionService is null, cannot register audio state callback!");
            return;
        }

        instance.registerAudioStateCallback(this);
        // After 50 ms the current state is fed through onCallAudioStateChanged. If a real callback
        // already delivered the same state, nothing fires; otherwise listeners get their initial
        // events.
        AndroidUtil.handler.postDelayed(() -> {
            // Force an initial audio state callback, deferred by a bit
            if (ConnectionService.hasInstance() &&
                    ConnectionService.getInstance().getCallAudioState() != null) {
                onCallAudioStateChanged(ConnectionService.getInstance().getCallAudioState());
            }
        }, 50);
    }
}
