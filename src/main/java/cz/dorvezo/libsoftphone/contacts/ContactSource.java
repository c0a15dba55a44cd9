package cz.dorvezo.libsoftphone.contacts;

import cz.dorvezo.ali.JNI;

/**
 * A source of contacts the core knows ("contacts" is the phone's own contacts); two sources are
 * the same when their values are.
 */
public class ContactSource {
    public final String value;

    @JNI
    public ContactSource(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing by value lets sources from separate core calls match; hashCode below must stay
        // consistent with this.
        return o instanceof ContactSource && value.equals(((ContactSource) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
