package cz.dorvezo.libsoftphone.internal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.R;
import cz.dorvezo.libsoftphone.internal.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents the instance of foreground service that the SDK manages.
 * <p>
 * Construct with {@link #getInstance()} to get a singleton.
 */
public final class SDKForegroundServiceRepository implements BindingChangedCallback {
    private static final Log LOG = new Log(SDKForegroundServiceRepository.class);

    /**
     * The ID of the foreground notification managed by the SDK.
     */
    public static final int NOTIFICATION_ID = 404942406;

    /**
     * The identifier of the notification channel that the SDK manages.
     */
    public static final String NOTIFICATION_CHANNEL_ID = LOG.tag;

    /**
     * Lazily created under the class lock, so racing threads get the same instance.
     */
    private static SDKForegroundServiceRepository mInstance;

    /**
     * Synchronized because bind and unbind callbacks and the isBound queries may come from
     * different threads.
     */
    private final List<ForegroundServiceBase> mBoundServices = Collections.synchronizedList(new ArrayList<>());
    /**
     * Insertion-ordered and duplicate-free: listeners are notified in registration order, and
     * registering twice has no effect.
     */
    private final Set<OnServiceBoundListener> mServiceBoundListeners = new LinkedHashSet<>();
    private final Set<OnServiceUnboundListener> mServiceUnboundListeners = new LinkedHashSet<>();

    private Notification mNotification;

    /**
     * Gets the singleton of this repository.
     */
    public static synchronized SDKForegroundServiceRepository getInstance() {
        if (mInstance == null) {
            mInstance = new SDKForegroundServiceRepository();
        }

        return mInstance;
    }

    private SDKForegroundServiceRepository() {
        // The channel must exist before any notification is built for it on API 26 and later.
        NotificationUtil.createNotificationChannel(NOTIFICATION_CHANNEL_ID, AndroidUtil.getString(R.string.dorvezo_notification_channel));
        // A placeholder notification is ready from the start, so startForeground in onBound always
        // has one to pass.
        mNotification = buildEmptyNotification();
    }

    /**
     * The result of trying to set the foreground notification.
     */
    public enum SetNotificationResult {
        /**
         * The operation has succeeded.
         */
        Success,

        /**
         * There was no foreground service to set the notification to.
         */
        NotBound,

        /**
         * The icon was missing in the notification.
         */
        MissingSmallIcon,

        /**
         * The channel ID was incorrect.
         */
        WrongChannel,

        /**
         * The NotificationManager was not obtained from the system service.
         */
        ManagerNotFound
    }

    /**
     * Immediately sets the notification of the foreground service to the given notification.
     */
    public SetNotificationResult setNotification(Notification notification) {
        // Android rejects a foreground notification without a small icon, so it is refused here
        // before it replaces the current one.
        if (notification.getSmallIcon() == null) {
            LOG.fail("Cannot fire notification without a small icon");
            return SetNotificationResult.MissingSmallIcon;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NOTIFICATION_CHANNEL_ID.equals(notification.getChannelId())) {
            LOG.fail("Notification channel ID (%s) incorrect", notification.getChannelId());
            return SetNotificationResult.WrongChannel;
        }

        // Priorities below PRIORITY_LOW, such as PRIORITY_MIN, are raised; the caller's
        // notification object is modified in place.
        if (notification.priority < Notification.PRIORITY_LOW) {
            LOG.warning("Notification priority %d too low, overriding to %d (PRIORITY_LOW)", notification.priority, Notification.PRIORITY_LOW);
            notification.priority = Notification.PRIORITY_LOW;
        }

        // Stored even if nothing is bound, so the next startForeground or refresh uses it; the
        // NotBound result only means it is not shown yet.
        mNotification = notification;
        return showNotification();
    }

    /**
     * Immediately resets the notification of the foreground service.
     */
    public SetNotificationResult resetNotification() {
        mNotification = buildEmptyNotification();
        return showNotification();
    }

    /**
     * Refreshes the notification if necessary.
     */
    public void refreshNotification() {
        // Shows the stored notification while any service is bound and cancels it otherwise.
        if (isAnyServiceBound()) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    /**
     * Used by the SDK framework components to determine whether they are still bound to foreground.
     * Implementations of services can also use this as an additional criteria for service stopping.
     * <p>
     * Will return true even if there are multiple services bound.
     */
    public boolean isAnyServiceBound() {
        return !mBoundServices.isEmpty();
    }

    /**
     * Used by the SDK framework components to determine whether the specific component is still bound to foreground.
     * Implementations of services can also use this for specific use cases.
     * <p>
     * Will return true if there are any services of this class bound.
     */
    public <T extends ForegroundServiceBase> boolean isBound(Class<T> cls) {
        // Matches subclasses too, since isInstance is used rather than an exact class comparison.
        synchronized (mBoundServices) {
            return mBoundServices.stream().anyMatch(cls::isInstance);
        }
    }

    /**
     * Asserts whether our notification can be shown, and replaces the old notification with the new one.
     */
    private SetNotificationResult showNotification() {
        // Posting under NOTIFICATION_ID with no foreground service would leave a stray
        // notification that no unbind removes.
        if (!isAnyServiceBound()) {
            // We can't fire a new notification, because we didn't start the foreground service
            return SetNotificationResult.NotBound;
        }

        NotificationManager manager = AndroidUtil.getSystemService(NotificationManager.class);
        if (manager == null) {
            LOG.warning("Failed to get notification manager");
            return SetNotificationResult.ManagerNotFound;
        }

        // Reusing the startForeground ID replaces the existing foreground notification instead of
        // adding a second one.
        manager.notify(NOTIFICATION_ID, mNotification);
        return SetNotificationResult.Success;
    }

    /**
     * Cancels the notification when no service is bound.
     */
    private void hideNotification() {
        // Another bound service still relies on this notification, so it stays.
        if (isAnyServiceBound()) {
            return;
        }

        NotificationManager manager = AndroidUtil.getSystemService(NotificationManager.class);
        if (manager == null) {
            LOG.warning("Failed to get notification manager");
            return;
        }

        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Gets the notification used as a reset value.
     */
    private Notification buildEmptyNotification() {
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(AndroidUtil.getContext(), NOTIFICATION_CHANNEL_ID);
        else
            builder = new Notification.Builder(AndroidUtil.getContext());
        // Gives the placeholder the small icon that setNotification itself requires.
        builder.setSmallIcon(R.drawable.small_icon_dummy);
        return builder.build();
    }

    @Override
    public void onBound(ForegroundServiceBase service) {
        // A repeated bind from the same instance is ignored without calling startForeground again
        // or notifying listeners.
        if (mBoundServices.contains(service)) {
            LOG.warning("Same ForegroundService instance is trying to bind multiple times");
            return;
        }
        // Added before startForeground, so the service stays in the list even if that call throws;
        // a later onUnbound still finds it.
        mBoundServices.add(service);

        try {
            // Every service uses the same NOTIFICATION_ID, so all bound services share one
            // notification.
            service.startForeground(NOTIFICATION_ID, mNotification);
            mServiceBoundListeners.stream()
                    .forEach(listener -> listener.onSuccessfulBind(service));
        } catch (Throwable exception) {
            LOG.warning("Failed to start foreground service, reason: " + exception);
            mServiceBoundListeners.stream()
                    .forEach(listener -> listener.onFailedBind(service, exception));
        }
    }

    @Override
    public void onUnbound(ForegroundServiceBase service) {
        if (!mBoundServices.contains(service)) {
            LOG.warning("Unknown ForegroundService instance is trying to unbind");
            return;
        }
        // Removed first, so the isAnyServiceBound check below already leaves this service out.
        mBoundServices.remove(service);

        try {
            // For example, with two services bound, the first unbind detaches the notification and
            // the second removes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Keep the notification while other services are still bound,
                // remove it once the last one unbinds.
                service.stopForeground(isAnyServiceBound() ? Service.STOP_FOREGROUND_DETACH : Service.STOP_FOREGROUND_REMOVE);
            } else {
                // Before API 24 the notification is kept on stopping; the shared notification is
                // cancelled only when no service remains bound.
                service.stopForeground(false);
                hideNotification();
            }

            mServiceUnboundListeners.stream()
                    .forEach(listener -> listener.onSuccessfulUnbind(service));
        } catch (Throwable exception) {
            LOG.warning("Failed to stop foreground service, reason: " + exception);
            mServiceUnboundListeners.stream()
                    .forEach(listener -> listener.onFailedUnbind(service, exception));
        }
    }

    /**
     * An interface for callbacks when a service is bound, or fails to bind.
     *
     * @see BindingChangedCallback
     * @see #registerOnServiceBoundListener(OnServiceBoundListener)
     */
    public interface OnServiceBoundListener {
        /**
         * Called if binding to foreground succeeded. Default implementation does nothing.
         *
         * @param service the service instance is being typically called from
         */
        default void onSuccessfulBind(ForegroundServiceBase service) {
        }

        /**
         * Called if binding to foreground failed. Default implementation does nothing.
         *
         * @param service the service instance is being typically called from
         * @param exception the exception that was thrown in an attempt to bind
         */
        default void onFailedBind(ForegroundServiceBase service, Throwable exception) {
        }
    }

    /**
     * An interface for callbacks when a service is unbound, or fails to unbind.
     *
     * @see BindingChangedCallback
     * @see #registerOnServiceUnboundListener(OnServiceUnboundListener)
     */
    public interface OnServiceUnboundListener {
        /**
         * Called if unbinding from foreground succeeded. Default implementation does nothing.
         *
         * @param service the service instance is being typically called from
         */
        default void onSuccessfulUnbind(ForegroundServiceBase service) {
        }

        /**
         * Called if unbinding from foreground failed. Default implementation does nothing.
         *
         * @param service the service instance is being typically called from
         * @param exception the exception that was thrown in an attempt to unbind
         */
        default void onFailedUnbind(ForegroundServiceBase service, Throwable exception) {
        }
    }

    /**
     * Subscribes listener for when a service is bound.
     * The listener is called as a direct result of binding, even if that failed.
     *
     * @see BindingChangedCallback
     * @see #registerOnServiceUnboundListener
     * @see #unregisterOnServiceBoundListener
     */
    public void registerOnServiceBoundListener(OnServiceBoundListener listener) {
        // Adding an already registered listener has no effect.
        mServiceBoundListeners.add(listener);
    }

    /**
     * Unsubscribes listener for when a service is bound.
     *
     * @see BindingChangedCallback
     * @see #registerOnServiceBoundListener
     * @see #unregisterOnServiceUnboundListener
     */
    public void unregisterOnServiceBoundListener(OnServiceBoundListener listener) {
        mServiceBoundListeners.remove(listener);
    }

    /**
     * Subscribes listener for when a service is unbound.
     * The listener is called as a direct result of unbinding, even if that failed.
     *
     * @see BindingChangedCallback
     * @see #registerOnServiceBoundListener
     * @see #unregisterOnServiceUnboundListener
     */
    public void registerOnServiceUnboundListener(OnServiceUnboundListener listener) {
        mServiceUnboundListeners.add(listener);
    }

    /**
     * Unsubscribes listener for when a service is unbound.
     *
     * @see BindingChangedCallback
     * @see #registerOnServiceUnboundListener
     * @see #unregisterOnServiceBoundListener
     */
    public void unregisterOnServiceUnboundListener(OnServiceUnboundListener listener) {
        mServiceUnboundListeners.remove(listener);
    }
}
