// Stand-in for the native core: a call that was not joined with others is its own conference;
// joined calls share one (SipEngine).
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.event.CallEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Instance.Calls.Conferences.class, isInAndroidSdk = false)
public class ShadowConferences {
    @Implementation
    protected static CallEvent[] getCalls(CallEvent call) {
        return SipEngine.conference(call);
    }

    @Implementation
    protected static void join(CallEvent call) {
        SipEngine.join(call);
    }
}
