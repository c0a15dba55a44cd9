// Stand-in for the native core's registrations: it carries audio only, so no account is ready
// for video.
package cz.dorvezo.libsoftphone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Instance.Registration.class, isInAndroidSdk = false)
public class ShadowRegistration {
    @Implementation
    protected static boolean readyForVideo(String accountId) {
        return false;
    }
}
