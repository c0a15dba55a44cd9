/*
 * Drives a Bluetooth headset and the SCO audio link to it with the calls used before API 31.
 * getInstance checks the adapter, and the constructor asks for the headset profile proxy; the
 * proxy's arrival or loss is reported to the BluetoothSCO listener. registerReceiver turns headset
 * connection broadcasts and SCO state broadcasts into BluetoothEventReceiver calls. Along the way
 * it tracks whether the link is up and whether it dropped while still requested.
 * startBluetoothRoute and stopBluetoothRoute set that request, and tearDown releases the route,
 * the receiver and the proxy.
 */
package cz.dorvezo.libsoftphone.internal.voiceunit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import cz.dorvezo.ali.AndroidUtil;

import java.util.List;

/**
 * A Bluetooth headset and the SCO audio route to it, before API 31: the headset profile,
 * AudioManager's SCO calls and their broadcasts.
 */
public class BluetoothAPI {
    public static class BluetoothUnavailableException extends Exception {
    }

    /** Hears the headset come and go and the SCO route start and stop. */
    public abstract static class BluetoothEventReceiver {
        public abstract void onBluetoothHeadsetConnected();

        public abstract void onBluetoothHeadsetDisconnected();

        abstract void onAudioRouteStarted();

        abstract void onAudioRouteStopped();
    }

    private final Context mContext = AndroidUtil.getContext();
    private final AudioManager mAudioManager = AndroidUtil.getSystemService(AudioManager.class);
    private final BluetoothAdapter mAdapter;
    private final BluetoothSCO.Listener mListener;
    private BluetoothHeadset mHeadset;
    private BroadcastReceiver mReceiver;
    /**
     * True from startBluetoothRoute until stopBluetoothRoute; it decides whether a dropped link
     * counts as interrupted.
     */
    private boolean mRouteRequested = false;
    private boolean mRouteStarted = false;
    private boolean mRouteInterrupted = false;

    /**
     * The proxy arrives later, after getProfileProxy; until then mHeadset is null and
     * hasOnlyBluetoothWatch answers false.
     */
    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mHeadset = (BluetoothHeadset) proxy;
            mListener.onBluetoothConnectionChanged();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            mHeadset = null;
            mListener.onBluetoothConnectionChanged();
        }
    };

    private BluetoothAPI(BluetoothAdapter adapter, BluetoothSCO.Listener listener) {
        mAdapter = adapter;
        mListener = listener;
        mAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Throws when there is no adapter or Bluetooth is off, so callers never get an instance that
     * cannot reach a headset.
     */
    public static BluetoothAPI getInstance(BluetoothSCO.Listener listener) throws BluetoothUnavailableException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new BluetoothUnavailableException();
        }
        return new BluetoothAPI(adapter, listener);
    }

    /**
     * Asks the adapter directly, so it works without an instance or a profile proxy.
     */
    public static boolean isBluetoothHeadsetAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public void registerReceiver(BluetoothEventReceiver receiver) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing state extra reads as disconnected; in-between states such as
                    // connecting fire nothing.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        receiver.onBluetoothHeadsetConnected();
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        receiver.onBluetoothHeadsetDisconnected();
                    }
                    return;
                }
                // Any other action the filter lets through is the SCO state update; a missing
                // extra reads as the error state, which matches neither branch.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    mRouteStarted = true;
                    mRouteInterrupted = false;
                    receiver.onAudioRouteStarted();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && mRouteStarted) {
                    mRouteStarted = false;
                    // The link went down though it was still wanted: the headset dropped it.
                    mRouteInterrupted = mRouteRequested;
                    receiver.onAudioRouteStopped();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mContext.registerReceiver(mReceiver, filter);
    }

    public boolean isBluetoothRouteStarted() {
        return mRouteStarted;
    }

    public boolean isBluetoothRouteInterrupted() {
        return mRouteInterrupted;
    }

    public void startBluetoothRoute() {
        // The request is marked before SCO is asked for, so a drop reported later is seen as an
        // interruption.
        mRouteRequested = true;
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
    }

    public void stopBluetoothRoute() {
        // Without a pending request nothing is stopped, which lets tearDown call this
        // unconditionally.
        if (!mRouteRequested) return;
        mRouteRequested = false;
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    /** Whether every connected headset is a wrist watch. */
    public boolean hasOnlyBluetoothWatch() {
        // With no proxy yet, or no connected devices, the answer is false: an empty list does not
        // count as all watches.
        if (mHeadset == null) return false;
        List<BluetoothDevice> devices = mHeadset.getConnectedDevices();
        return !devices.isEmpty() && devices.stream().allMatch(device ->
                device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH);
    }

    /**
     * Each step checks its own state, so calling tearDown again, or before registerReceiver, does
     * nothing further.
     */
    public void tearDown() {
        stopBluetoothRoute();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mHeadset != null) {
            mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
            mHeadset = null;
        }
    }
}
