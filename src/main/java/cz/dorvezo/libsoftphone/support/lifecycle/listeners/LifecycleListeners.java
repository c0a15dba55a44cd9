package cz.dorvezo.libsoftphone.support.lifecycle.listeners;

/**
 * The listeners of the process lifecycle.
 */
public final class LifecycleListeners {
    /**
     * The process came to the foreground: one of its activities started while none was.
     */
    public interface OnProcessBecomeActive {
        void onProcessBecomeActive();
    }
}
