// Stand-in for the native core's part of ContactsUtil (libsoftphone): the login state of the
// remote contact sources and the contacts' busy lamps, kept by the SIP engine stand-in.
package cz.dorvezo.libsoftphone.internal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.data.BusyLampField;

@Implements(value = ContactsUtil.class, isInAndroidSdk = false)
public class ShadowContactsUtil {
    @Implementation
    protected static LoginState getLoginState(ContactSource source) {
        return SipEngine.loginState(source);
    }

    @Implementation
    protected static void logIn(ContactSource source) {
        SipEngine.logIn(source);
    }

    @Implementation
    protected static void logOut(ContactSource source) {
        SipEngine.logOut(source);
    }

    @Implementation
    protected static BusyLampField getBlf(String sourceId, String contactId) {
        return SipEngine.blf(sourceId, contactId);
    }
}
