// Stand-in for the native core: takes ElevationStateManager's native heartbeat for Elevation.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.internal.service.elevator.ElevationStateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ElevationStateManager.class, isInAndroidSdk = false)
public class ShadowElevationStateManager {
    @Implementation
    protected void heartbeat() {
        Elevation.heartbeat();
    }
}
