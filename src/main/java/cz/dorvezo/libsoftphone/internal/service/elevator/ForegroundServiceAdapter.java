/*
 * Binds ElevationService through the given context and turns the repository's per-service bind and
 * unbind reports into argument-less listener callbacks. Reports about other ForegroundServiceBase
 * subclasses are dropped. A bind request either reports success at once, when the repository
 * already lists an ElevationService as bound, or asks the system to bind; the service's onBind
 * then reaches the repository's onBound, which calls back into this adapter. Connection and
 * disconnection only bring the shared notification in line with the binding state.
 */
package cz.dorvezo.libsoftphone.internal.service.elevator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.service.ForegroundServiceBase;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Allows running {@link ElevationService} exclusively, and listening for the results.
 *
 * @see ServiceAdapter
 */
final class ForegroundServiceAdapter implements ServiceAdapter,
        ServiceConnection,
        SDKForegroundServiceRepository.OnServiceBoundListener,
        SDKForegroundServiceRepository.OnServiceUnboundListener {

    private static final Log LOG = new Log(ForegroundServiceAdapter.class);

    private final Context mContext;
    private final Intent mStartIntent;

    private final SDKForegroundServiceRepository mServiceRepository;

    private final Set<OnBindingChangedListener> mListeners = new LinkedHashSet<>();

    /**
     * Registering with the repository means results for every ForegroundServiceBase reach this
     * adapter, which is why each callback below checks the service type first.
     */
    public ForegroundServiceAdapter(Context context, SDKForegroundServiceRepository foregroundServiceRepository) {
        mContext = context;
        mServiceRepository = foregroundServiceRepository;
        foregroundServiceRepository.registerOnServiceBoundListener(this);
        foregroundServiceRepository.registerOnServiceUnboundListener(this);

        mStartIntent = new Intent(context, ElevationService.class);
    }

    @Override
    public boolean isBound() {
        return mServiceRepository.isBound(ElevationService.class);
    }

    @Override
    public boolean tryBind() {
        // With the service already bound, no second bind is requested; listeners hear
        // onSuccessfulBind synchronously, so a caller in Starting state can still move on to
        // Running.
        if (isBound()) {
            mListeners.stream()
                    .forEach(OnBindingChangedListener::onSuccessfulBind);
            return true;
        }

        // A false result means the system did not accept the bind, and the caller treats the start
        // as failed; a true result only means the bind is under way, with the outcome arriving
        // later through onSuccessfulBind or onFailedBind.
        return mContext.bindService(mStartIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbind() {
        // Unbinding can lead the system to call onUnbind on the service, which reports to the
        // repository and then reaches onSuccessfulUnbind or onFailedUnbind here.
        mContext.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Bring the notification in line with the current binding state
        mServiceRepository.refreshNotification();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Bring the notification in line with the current binding state
        mServiceRepository.refreshNotification();
    }

    @Override
    public synchronized void onSuccessfulBind(ForegroundServiceBase service) {
        // Writing "== false" is the same as negating the instanceof check, so any other subclass
        // returns here without notifying listeners.
        if (service instanceof ElevationService == false) {
            return;
        }
        LOG.debug("Bind successful");

        mListeners.stream()
                .forEach(OnBindingChangedListener::onSuccessfulBind);
    }

    @Override
    public synchronized void onFailedBind(ForegroundServiceBase service, Throwable exception) {
        if (service instanceof ElevationService == false) {
            return;
        }
        LOG.debug("Bind failed");

        mListeners.stream()
                .forEach(OnBindingChangedListener::onFailedBind);
    }

    @Override
    public synchronized void onSuccessfulUnbind(ForegroundServiceBase service) {
        if (service instanceof ElevationService == false) {
            return;
        }
        LOG.debug("Unbind successful");

        mListeners.stream()
                .forEach(OnBindingChangedListener::onSuccessfulUnbind);
    }

    @Override
    public synchronized void onFailedUnbind(ForegroundServiceBase service, Throwable exception) {
        if (service instanceof ElevationService == false) {
            return;
        }
        LOG.debug("Unbind failed");

        mListeners.stream()
                .forEach(OnBindingChangedListener::onFailedUnbind);
    }

    @Override
    public synchronized void registerListener(OnBindingChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(OnBindingChangedListener listener) {
        mListeners.remove(listener);
    }
}
