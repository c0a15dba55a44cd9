// Stand-in for Google Play services' fused location provider, which the phone here lacks: the
// client that LocationServices hands out delivers, at each request's interval, the fix the phone's
// GPS has (Robolectric's LocationManager, where a run or a test sets one with simulateLocation),
// and nothing while it has none. It serves the calls the app makes: requestLocationUpdates and
// removeLocationUpdates with a LocationCallback on a Looper.
package cz.dorvezo.runner;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers each fused-client call through a proxy that polls the GPS manager's last fix on the
 * caller's looper at the request's interval.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class FusedLocation {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager gps = context.getSystemService(LocationManager.class);
        Map<LocationCallback, Runnable> requests = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback) {
                        long interval = ((LocationRequest) args[0]).getIntervalMillis();
                        LocationCallback callback = (LocationCallback) args[1];
                        Handler handler = new Handler((Looper) args[2]);
                        Runnable update = new Runnable() {
                            @Override
                            public void run() {
                                Location fix = gps.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (fix != null) {
                                    callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                                }
                                handler.postDelayed(this, interval);
                            }
                        };
                        requests.put(callback, () -> handler.removeCallbacks(update));
                        handler.postDelayed(update, interval);
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeLocationUpdates") && args[0] instanceof LocationCallback) {
                        Runnable request = requests.remove(args[0]);
                        if (request != null) {
                            request.run();
                        }
                        return Tasks.forResult(null);
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "FusedLocation";
                    }
                    // Any other client call, such as getLastLocation, throws here, while the real
                    // client serves it.
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
