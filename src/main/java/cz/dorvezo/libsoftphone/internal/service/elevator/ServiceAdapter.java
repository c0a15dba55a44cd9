package cz.dorvezo.libsoftphone.internal.service.elevator;

import android.content.ServiceConnection;

/**
 * Represents handle through which the elevation can be requested and controlled.
 */
interface ServiceAdapter extends ServiceConnection {
    /**
     * True while an adapter's service is listed as bound in the repository.
     */
    boolean isBound();
    /**
     * Returns true when the bind was requested or already held; the outcome comes through
     * OnBindingChangedListener.
     */
    boolean tryBind();
    void unbind();

    void registerListener(OnBindingChangedListener listener);
    void unregisterListener(OnBindingChangedListener listener);

    /**
     * Callbacks for binding state changes of the adapter's service.
     */
    interface OnBindingChangedListener {
        default void onSuccessfulBind() {}
        default void onFailedBind() {}
        default void onSuccessfulUnbind() {}
        default void onFailedUnbind() {}
    }
}
