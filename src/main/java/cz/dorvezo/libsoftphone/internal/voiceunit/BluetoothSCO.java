package cz.dorvezo.libsoftphone.internal.voiceunit;

/**
 * The SCO link that carries a call's audio to a Bluetooth headset.
 */
public class BluetoothSCO {
    /**
     * Called from BluetoothAPI's profile listener when the headset proxy connects or disconnects.
     */
    public interface Listener {
        /** The headset's connection (its profile service) came or went. */
        void onBluetoothConnectionChanged();
    }
}
