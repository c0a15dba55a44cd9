// Stand-in for the native core: answers Instance.History's native methods from SipEngine.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.event.CallEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Delegates to SipEngine; delete removes ended calls only.
 */
@Implements(value = Instance.History.class, isInAndroidSdk = false)
public class ShadowHistory {
    @Implementation
    protected static void delete(CallEvent[] events) {
        SipEngine.delete(events);
    }

    @Implementation
    protected static boolean isBroadsoft() {
        return SipEngine.isBroadsoft();
    }

    @Implementation
    protected static void fetchBroadsoftLog() {
        SipEngine.fetchBroadsoftLog();
    }
}
