package cz.dorvezo.libsoftphone.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The base implementation of a {@link Service} that goes into foreground mode while bound.
 * <p>
 * The base implementation does nothing on bind/unbind except reporting the binding changes
 * to {@link SDKForegroundServiceRepository}, which handles the foreground mode.
 */
public abstract class ForegroundServiceBase extends Service {
    /**
     * Returned from every bind so binders get a live, non-null handle; the base class puts nothing
     * behind it.
     */
    protected final Binder mBinder = new Binder();

    /**
     * When unbinding, notifies that the service got unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        SDKForegroundServiceRepository.getInstance().onUnbound(this);
        // Returning false means onRebind is never called, so every later bind comes back through
        // onBind.
        return false;
    }

    /**
     * When binding, notifies that the service got bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The repository is told before the binder is returned, so foreground mode is requested
        // while the bind is still in progress.
        SDKForegroundServiceRepository.getInstance().onBound(this);
        return mBinder;
    }
}
