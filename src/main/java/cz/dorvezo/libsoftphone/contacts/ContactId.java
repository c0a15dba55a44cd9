package cz.dorvezo.libsoftphone.contacts;

import cz.dorvezo.ali.JNI;

/**
 * A contact: its id within its contact source.
 */
public class ContactId {
    /**
     * Built by the core; an id means something only together with its source.
     */
    public final ContactSource source;
    public final String id;

    @JNI
    public ContactId(ContactSource source, String id) {
        this.source = source;
        this.id = id;
    }
}
