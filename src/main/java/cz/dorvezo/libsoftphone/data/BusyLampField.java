package cz.dorvezo.libsoftphone.data;

import cz.dorvezo.ali.JNI;

/**
 * The busy lamp of a contact: what the contact's line is doing, as the core last heard.
 */
public class BusyLampField {
    public enum State {
        /**
         * The core has no state for the line, or has not heard one yet.
         */
        Unknown,
        Idle,
        Ringing,
        Busy
    }

    public final State state;

    @JNI
    public BusyLampField(State state) {
        this.state = state;
    }
}
