package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.ali.JNI;

/**
 * A remote participant of an event.
 */
public class RemoteUser {
    public final String uri;
    public final String displayName;

    @JNI
    public RemoteUser(String uri, String displayName) {
        this.uri = uri;
        this.displayName = displayName;
    }

    /** The user as a party of the event's stream, matched against the phone's contacts. */
    public StreamParty toStreamParty() {
        StreamParty party = new StreamParty();
        party.displayName = displayName;
        party.setCurrentTransportUri(uri);
        // Null searches every contact source; with no match, the party keeps the display name it
        // was given.
        party.match(null);
        return party;
    }
}
