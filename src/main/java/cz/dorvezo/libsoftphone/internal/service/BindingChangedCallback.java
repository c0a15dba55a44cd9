package cz.dorvezo.libsoftphone.internal.service;

/**
 * Represents the callback for when a {@link ForegroundServiceBase foreground service} is bound and unbound.
 */
public interface BindingChangedCallback {
    /**
     * Called whenever a service is bound to, and should go into foreground mode.
     * <p>
     * The same service might bind multiple times, make sure you handle that.
     *
     * @param foregroundService the service instance is being typically called from
     */
    void onBound(ForegroundServiceBase foregroundService);

    /**
     * Called whenever a service is unbound from, and should stop foreground mode.
     *
     * @param foregroundService the service instance is being typically called from
     */
    void onUnbound(ForegroundServiceBase foregroundService);
}
