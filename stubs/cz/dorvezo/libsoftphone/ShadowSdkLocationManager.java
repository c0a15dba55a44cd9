// Stand-in for the native core: takes the position reports of the SDK's LocationManager (its
// native onLocation and onLocationUnknown) for EmergencyLocation.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.internal.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = LocationManager.class, isInAndroidSdk = false)
public class ShadowSdkLocationManager {
    @RealObject
    private LocationManager mRealObject;

    @Implementation
    protected void onLocation(double latitude, double longitude, double accuracy) {
        EmergencyLocation.report(mRealObject, EmergencyLocation.geoUri(latitude, longitude, accuracy));
    }

    @Implementation
    protected void onLocationUnknown() {
        EmergencyLocation.report(mRealObject, EmergencyLocation.UNKNOWN);
    }
}
