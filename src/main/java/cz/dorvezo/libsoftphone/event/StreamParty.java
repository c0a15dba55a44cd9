package cz.dorvezo.libsoftphone.event;

/**
 * The other party of an event stream.
 */
public class StreamParty {
    public String displayName;
}
