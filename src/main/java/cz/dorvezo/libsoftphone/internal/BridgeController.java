package cz.dorvezo.libsoftphone.internal;

/**
 * The core's audio bridge.
 */
public class BridgeController {
    /** What the bridge is playing or recording, for which the voice unit asks the system. */
    public enum Mode {
        Record, Playback, Call, Ringtone, DTMF
    }
}
