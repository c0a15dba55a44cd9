/*
 * Handles audio routing below API 31 by switching the speakerphone and starting or stopping a
 * Bluetooth SCO route through BluetoothAPI. The Bluetooth object is created lazily by initBT, from
 * registerListeners or trySetBluetooth, and is torn down by unregisterListeners or tearDown. If
 * Bluetooth is unavailable it stays null, and Bluetooth requests do nothing. Headset and route
 * events from its receiver are forwarded to the listener.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.media.AudioManager;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.data.AudioRoute;

public class AudioRouteManagerApi23Impl extends AudioRouteManagerApiBase implements BluetoothSCO.Listener {
    private static final Log LOG = new Log(AudioRouteManagerApi23Impl.class);

    /**
     * Null before initBT, after deInitBt, or when BluetoothAPI reported Bluetooth unavailable.
     */
    private BluetoothAPI mBluetooth;

    public AudioRouteManagerApi23Impl(AudioManager am, ApiListener listener) {
        super(am, listener);
    }

    private BluetoothAPI getInitializedBt() {
        BluetoothAPI bluetooth;
        try {
            // This object is passed as the BluetoothSCO listener, so connection changes arrive at
            // onBluetoothConnectionChanged.
            bluetooth = BluetoothAPI.getInstance(this);
            bluetooth.registerReceiver(
                    new BluetoothAPI.BluetoothEventReceiver() {
                        @Override
                        public void onBluetoothHeadsetConnected() {
                            LOG.info("onBluetoothHeadsetConnected - triggering onAvailableRoutesChanged.");
                            getListener().onAvailableRoutesChanged();
                        }

                        @Override
                        public void onBluetoothHeadsetDisconnected() {
                            LOG.info("onBluetoothHeadsetDisconnected - triggering onAvailableRoutesChanged.");
                            getListener().onAvailableRoutesChanged();
                        }

                        @Override
                        void onAudioRouteStarted() {
                            LOG.info("onAudioRouteStarted - triggering onRouteChanged.");
                            getListener().onRouteChanged();
                        }

                        @Override
                        void onAudioRouteStopped() {
                            LOG.info("onAudioRouteStopped - triggering onRouteChanged.");
                            getListener().onRouteChanged();
                        }
                    });
        } catch (BluetoothAPI.BluetoothUnavailableException e) {
            LOG.warning("getInitializedBt: Failed to initialize bluetooth API, bluetooth is unavailable...");
            // Left null, and initBT returns early only when the field is non-null, so the next
            // initBT call tries to create it again.
            bluetooth = null;
        }
        return bluetooth;
    }



    private void initBT() {
        if (mBluetooth != null) return;

        mBluetooth = getInitializedBt();
    }

    protected void trySetBluetooth(boolean on) {
        initBT();

        if (mBluetooth == null) {
            // Bluetooth is unavailable
            return;
        }

        if (on) {
            // The route is started only when a headset is connected and the route is not
            // interrupted; otherwise only a warning is logged.
            if (!BluetoothAPI.isBluetoothHeadsetAvailable() || mBluetooth.isBluetoothRouteInterrupted()) {
                LOG.warning("Trying to set Bluetooth on, but headset was not connected or route interrupted");
            } else {
                LOG.info("Setting bluetooth route ON");
                mBluetooth.startBluetoothRoute();
            }
        } else {
            LOG.info("Setting bluetooth route OFF");
            mBluetooth.stopBluetoothRoute();
        }
    }

    protected void deInitBt() {
        if (mBluetooth != null) {
            mBluetooth.tearDown();
        }
        mBluetooth = null;
    }

    /**
     * Picks the route by priority: started Bluetooth SCO, then speakerphone, then an available
     * wired headset, then the receiver. For example, a started SCO route with the speakerphone
     * also on reports BluetoothSCO.
     */
    public AudioRoute getRoute() {
        if (mBluetooth != null && mBluetooth.isBluetoothRouteStarted()) {
            return AudioRoute.BluetoothSCO;
        } else if (getAudioManager().isSpeakerphoneOn()) {
            return AudioRoute.Speaker;
        } else if (getAvailableRouteSet().stream().anyMatch(AudioRoute.Headset::equals)) {
            return AudioRoute.Headset;
        } else {
            return AudioRoute.Receiver;
        }
    }

    @Override
    public void setRoute(AudioRoute route, boolean forcePerform) {
        // The comparison uses the derived route. With a headset available and the speakerphone
        // off, getRoute reports Headset, so a Receiver request still runs the switch: both outputs
        // are turned off and the listener is notified.
        if (getRoute() == route) return;

        switch (route) {
            case Unselected:
            case Receiver:
            case Headset:
                // The listener is notified after each branch even when the Bluetooth change was
                // skipped, for example when Bluetooth is unavailable.
                trySetBluetooth(false);
                setSpeakerphone(false);
                getListener().onRouteChanged();
                break;
            case Speaker:
                trySetBluetooth(false);
                setSpeakerphone(true);
                getListener().onRouteChanged();
                break;
            case BluetoothSCO:
            case BluetoothA2DP:
                // The speakerphone is turned off before the Bluetooth route is started.
                setSpeakerphone(false);
                trySetBluetooth(true);
                getListener().onRouteChanged();
                break;
        }
    }

    @Override
    public boolean hasOnlyBluetoothWatch() {
        // False whenever the Bluetooth object has not been created or is unavailable.
        return mBluetooth != null && mBluetooth.hasOnlyBluetoothWatch();
    }

    @Override
    public void tearDown() {
        deInitBt();
    }

    @Override
    public void unregisterListeners() {
        // Unregistering also tears down the Bluetooth object, so the next registerListeners or
        // trySetBluetooth call creates a new one.
        deInitBt();
    }

    @Override
    public void registerListeners() {
        initBT();
    }

    private void setSpeakerphone(boolean on) {
        LOG.info("Setting speakerphone " + (on ? "ON" : "OFF"));
        getAudioManager().setSpeakerphoneOn(on);
        // The system may ignore the request, so the state is read back and only a warning is
        // logged when it differs.
        if (getAudioManager().isSpeakerphoneOn() != on) {
            LOG.warning("Speakerphone mode did not change as expected!");
        }
    }

    @Override
    public void onBluetoothConnectionChanged() {
        // A Bluetooth connection change is reported as a route change, so native code queries the
        // current route again.
        getListener().onRouteChanged();
    }
}
