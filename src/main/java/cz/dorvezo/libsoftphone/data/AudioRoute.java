package cz.dorvezo.libsoftphone.data;

import android.media.AudioDeviceInfo;

/**
 * Where a call's audio goes; the core and the voice unit exchange it.
 */
public enum AudioRoute {
    /**
     * Unselected also stands for any device that has no route of its own.
     */
    Unselected, Receiver, Speaker, Headset, BluetoothSCO, BluetoothA2DP;

    /** The route an audio device stands for; Unselected for a device that is none of them. */
    public static AudioRoute fromAudioDeviceInfo(AudioDeviceInfo info) {
        switch (info.getType()) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return Receiver;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            // The speaker-safe output counts as the ordinary speaker.
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE:
                return Speaker;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            // Wired headphones without a microphone still map to Headset.
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return Headset;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return BluetoothSCO;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return BluetoothA2DP;
            default:
                return Unselected;
        }
    }
}
