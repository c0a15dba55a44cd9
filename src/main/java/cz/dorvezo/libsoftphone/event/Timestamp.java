package cz.dorvezo.libsoftphone.event;

/**
 * A point in time as the native core counts it: milliseconds since the epoch.
 */
public class Timestamp {
    public final long value;

    /**
     * Private, so every Timestamp is built through fromMilliseconds and its unit is named at each
     * call.
     */
    private Timestamp(long value) {
        this.value = value;
    }

    public static Timestamp fromMilliseconds(long milliseconds) {
        return new Timestamp(milliseconds);
    }
}
