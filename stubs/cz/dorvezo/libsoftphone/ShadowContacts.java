// Stand-in for the native core's contact sources (libsoftphone): answers Instance.Contacts'
// native members from the SIP engine stand-in's configured sources.
package cz.dorvezo.libsoftphone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cz.dorvezo.libsoftphone.contacts.ContactSource;

@Implements(value = Instance.Contacts.class, isInAndroidSdk = false)
public class ShadowContacts {
    @Implementation
    protected static ContactSource[] getSources() {
        return SipEngine.contactSources();
    }
}
