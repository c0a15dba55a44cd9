package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.ali.JNI;

import java.util.Collections;
import java.util.Map;

/**
 * Which event streams (the parties events are exchanged with) changed; built by the core.
 */
public class ChangedStreams {
    /** Too many changed to list them: every stream is to be read again. */
    public boolean many;
    /** The changed streams' keys, when not {@link #many}. */
    public String[] streamKeys = new String[0];
    /** Streams whose key changed: old key to new key. */
    public Map<String, String> streamKeyChanges = Collections.emptyMap();

    /**
     * The defaults mean no change: not many, no keys and no renamed keys.
     */
    @JNI
    public ChangedStreams() {
    }
}
