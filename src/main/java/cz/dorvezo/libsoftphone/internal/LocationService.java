/*
 * A bound foreground service that asks the fused location client for high-accuracy fixes about
 * once a second while bound. Each fix or failure goes to a single listener through
 * AndroidUtil.handler. Binding starts tracking on a new handler thread and unbinding stops it,
 * while the client itself lives from onCreate to onDestroy. A 15-second watchdog reports a failure
 * when no fix has arrived and then rearms itself, so failures repeat every 15 seconds until a fix
 * is delivered or tracking stops.
 */
package cz.dorvezo.libsoftphone.internal;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.service.ForegroundServiceBase;

public class LocationService extends ForegroundServiceBase {
    private final Log LOG = new Log(this.getClass());

    private FusedLocationProviderClient mClient;
    private LocationCallback mLocationCallback;
    /**
     * Runs on AndroidUtil.handler and copies the listener into a local first, so a concurrent
     * setServiceListener(null) cannot clear it between the check and the call.
     */
    private Runnable mLocationTimeoutCb = () -> {
        LOG.info("Location update timeout ran out.");
        LocationServiceListener listener = this.mServiceListener;
        if (listener != null) {
            listener.onLocationFailure();
        }
        postLocationTimeoutCallback();
    };

    public interface LocationServiceListener {
        void onLocationUpdate(double latitude, double longitude, double accuracy);
        void onLocationFailure();
    }

    /* Separate thread for location updates */
    private HandlerThread mServiceThread;

    private LocationServiceListener mServiceListener;

    public void setServiceListener(LocationServiceListener listener) {
        mServiceListener = listener;
    }

    public class LocalBinder extends Binder {
        LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createLocationClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Tracking starts before the binder is returned, so results can arrive before the client
        // sets a listener; those early results are dropped.
        startLocationTracking();
        super.onBind(intent);
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopLocationTracking();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        destroyLocationClient();
        super.onDestroy();
    }

    private void createLocationClient() {
        mClient = LocationServices.getFusedLocationProviderClient(this);
    }

    private void destroyLocationClient() {
        mClient = null;
    }

    private void startLocationTracking() {
        // Each bind creates a new thread, and location callbacks run on its looper rather than on
        // the handler's thread.
        mServiceThread = new HandlerThread(LOG.tag);
        mServiceThread.start();

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Without a listener the result is ignored and the pending timeout stays armed.
                if (mServiceListener == null) {
                    return;
                }
                // The timeout is cancelled and not rearmed here, so the watchdog only covers the
                // time until the first delivered fix.
                AndroidUtil.handler.removeCallbacks(mLocationTimeoutCb);
                Location location = locationResult.getLastLocation();
                // Delivery moves to AndroidUtil.handler, and the listener is read again there
                // because it may have changed since the check above.
                AndroidUtil.handler.post(() -> {
                    LocationServiceListener listener = mServiceListener;
                    if (listener == null) {
                        return;
                    }
                    if (location == null) {
                        listener.onLocationFailure();
                    } else {
                        listener.onLocationUpdate(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                    }
                });
            }
        };

        mClient.requestLocationUpdates(LocationRequest
                        .create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(1000),
                mLocationCallback,
                mServiceThread.getLooper());

        postLocationTimeoutCallback();
    }

    public void stopLocationTracking() {
        mClient.removeLocationUpdates(mLocationCallback);
        AndroidUtil.handler.removeCallbacks(mLocationTimeoutCb);
        // quitSafely lets messages already queued on the location thread finish before the thread
        // ends.
        mServiceThread.quitSafely();
    }

    /**
     * Removing the callback first keeps at most one timeout pending; the delay is 15000 ms.
     */
    private void postLocationTimeoutCallback() {
        AndroidUtil.handler.removeCallbacks(mLocationTimeoutCb);
        AndroidUtil.handler.postDelayed(mLocationTimeoutCb,15000);
    }
}
