package cz.dorvezo.contact;

import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.internal.ContactsUtil;

/**
 * Which contacts the app shows.
 */
public class ContactFilterHelper {
    /** Contacts are shown only from the sources configured in the client. */
    public static boolean isValidContactSource(ContactSource source) {
        // A source the SDK has no configuration for is not shown.
        return ContactsUtil.isContactSourceConfigured(source);
    }
}
