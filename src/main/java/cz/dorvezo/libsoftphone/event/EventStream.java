package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.ali.JNI;

/**
 * A stream of events (calls, messages) with the same parties; built by the core.
 */
public class EventStream {
    /**
     * Holds the array the core passed in; it is not copied.
     */
    public final StreamParty[] parties;

    @JNI
    public EventStream(StreamParty[] parties) {
        this.parties = parties;
    }
}
