/*
 * Drives emergency-call location through the app. A simulated GPS position and the fine-location
 * permission are set up, then a call is placed, and the tests check two things: whether
 * LocationService is bound through the foreground service repository, and what position the call
 * reports. Without a position the answer stays null until 15 seconds have passed and then becomes
 * UNKNOWN. Without permission, or with location switched off, nothing is bound and UNKNOWN is
 * reported within the first second. The last test drives LocationService directly, clearing its
 * listener while a result is still queued for the main looper.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.Looper;

import cz.dorvezo.libsoftphone.EmergencyLocation;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.runner.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EmergencyLocationTest {
    private static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Builds a GPS location stamped with the current clock and hands it to the shadow location
     * manager as the device's current position.
     */
    private static void setFix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
    }

    /**
     * Bound state is read from the shared foreground service repository, not from the service
     * itself.
     */
    private static boolean locationServiceBound() {
        return SDKForegroundServiceRepository.getInstance().isBound(LocationService.class);
    }

    @Test
    public void emergencyCallGetsThePhonesPosition() throws Exception {
        allowLocation();
        setFix(50.0875, 14.4213, 5f);
        AppRunner.startLauncher();
        CallEvent call = Instance.Calls.place("sip", "sip:112@127.0.0.1");
        AppRunner.idleFor(1000);
        assertTrue(locationServiceBound());
        // The expected string is latitude, longitude, then accuracy as uncertainty: 50.0875,
        // 14.4213 and 5f give "geo:50.0875,14.4213;u=5.0".
        assertEquals("geo:50.0875,14.4213;u=5.0", EmergencyLocation.positionOf(call));

        Instance.Calls.hangup(call);
        // Half a second of idling after hangup must be enough for the service to be unbound.
        AppRunner.idleFor(500);
        assertFalse(locationServiceBound());
    }

    @Test
    public void withoutAFixTheCoreHearsUnknownAfter15Seconds() throws Exception {
        allowLocation();
        AppRunner.startLauncher();
        CallEvent call = Instance.Calls.place("sip", "sip:112@127.0.0.1");
        // At 14.5 s the position is still pending and reads null; the next 0.5 s crosses the 15 s
        // limit, after which UNKNOWN is reported.
        AppRunner.idleFor(14500);
        assertNull(EmergencyLocation.positionOf(call));
        AppRunner.idleFor(500);
        assertEquals(EmergencyLocation.UNKNOWN, EmergencyLocation.positionOf(call));
    }

    @Test
    public void withoutPermissionOrWithLocationOffNothingIsTracked() throws Exception {
        // No permission has been granted yet, so even with a position available the service stays
        // unbound and the call reports UNKNOWN.
        setFix(50.0875, 14.4213, 5f);
        AppRunner.startLauncher();
        CallEvent call = Instance.Calls.place("sip", "sip:112@127.0.0.1");
        AppRunner.idleFor(1000);
        assertFalse(locationServiceBound());
        assertEquals(EmergencyLocation.UNKNOWN, EmergencyLocation.positionOf(call));
        Instance.Calls.hangup(call);

        allowLocation();
        // In the second half the permission is granted but location is switched off at the
        // manager, which must also keep the service unbound.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).setLocationEnabled(false);
        call = Instance.Calls.place("sip", "sip:112@127.0.0.1");
        AppRunner.idleFor(1000);
        assertFalse(locationServiceBound());
        assertEquals(EmergencyLocation.UNKNOWN, EmergencyLocation.positionOf(call));
    }

    @Test
    public void aListenerClearedWhileAFixIsOnItsWayIsNotCalled() throws Exception {
        allowLocation();
        setFix(50.0875, 14.4213, 5f);
        AppRunner.startLauncher();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onBind(null);
        service.setServiceListener(new LocationManager());
        // The clock is moved on by one second and every looper except the main one is idled, so
        // the service's background work runs while anything it posts to the main looper is left
        // queued.
        ShadowSystemClock.advanceBy(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        // The listener is cleared before the main looper runs; the test has no assertion and
        // passes as long as idling after the clear throws nothing.
        service.setServiceListener(null);
        ShadowLooper.idleMainLooper();
    }
}
