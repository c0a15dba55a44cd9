package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.ali.JNI;

/**
 * Which events of the core's history changed (added, updated or removed); built by the core.
 */
public class ChangedEvents {
    /** Too many changed to list them: the whole history is to be read again. */
    public boolean many;
    /** The changed events' ids, when not {@link #many}. */
    public long[] eventIds = new long[0];

    /**
     * The defaults mean no change: not many, and no ids.
     */
    @JNI
    public ChangedEvents() {
    }
}
