// Stand-in for the native core (libsoftphone), which can't be had: fills the facts about its
// build that the native library sets in SDK when it loads.
package cz.dorvezo.libsoftphone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SDK.class, isInAndroidSdk = false)
public class ShadowSDK {
    @Implementation
    protected static void __staticInitializer__() {
        SDK.cpuVersion = System.getProperty("os.arch");
        SDK.build = "stand-in";
        SDK.debug = false;
    }
}
