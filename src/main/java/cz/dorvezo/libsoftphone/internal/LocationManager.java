/*
 * Bridges native code and the location service: start() binds to the service, and the service
 * begins tracking when bound. On connection, this object registers itself as the listener and
 * passes each fix or failure to native methods. stop() unbinds, which makes the service stop
 * tracking.
 */
package cz.dorvezo.libsoftphone.internal;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;

public class LocationManager implements ServiceConnection, LocationService.LocationServiceListener {
    private static final Log LOG = new Log(LocationManager.class);

    private LocationService mLocationService;
    private boolean isBound;
    private Intent mServiceIntent = new Intent(AndroidUtil.getApplicationContext(), LocationService.class);

    @JNI
    public LocationManager() {}

    @JNI
    public boolean start() {
        // A false result means no tracking was attempted, because fine-location permission is
        // missing or system location is switched off.
        if (!AndroidUtil.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || !AndroidUtil.isLocationEnabled()) {
            return false;
        }
        // isBound stops a second bind; it stores bindService's result, so a failed bind leaves it
        // false and the next start() tries again.
        if (!isBound) {
            isBound = AndroidUtil.getApplicationContext().bindService(
                    mServiceIntent,
                    LocationManager.this,
                    Context.BIND_AUTO_CREATE
            );
        }
        return true;
    }

    @JNI
    public void stop() {
        if (isBound) {
            // Clearing the flag before unbinding makes a repeated stop() a no-op instead of
            // unbinding twice.
            isBound = false;
            AndroidUtil.getApplicationContext().unbindService(LocationManager.this);
        }
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude, double accuracy) {
        onLocation(latitude, longitude, accuracy);
    }

    @Override
    public void onLocationFailure() {
        onLocationUnknown();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to the local type, which only works because the service runs in this
        // process and returns its LocalBinder.
        SDKForegroundServiceRepository.getInstance().refreshNotification();
        LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
        mLocationService = binder.getService();
        mLocationService.setServiceListener(LocationManager.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @JNI
    private native void onLocation(double latitude, double longitude, double accuracy);

    @JNI
    private native void onLocationUnknown();
}
