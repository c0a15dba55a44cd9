package cz.dorvezo.common.viewmvx;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A presenter (MVX) tied to a lifecycle owner, with the listeners registered on it.
 */
public abstract class BaseObservablePresenterMvx<L> {
    /**
     * Copy-on-write, so a listener may unregister while the set from getListeners is being
     * iterated.
     */
    private final Set<L> mListeners = new CopyOnWriteArraySet<>();

    /**
     * One observer instance is kept so that the same object can be removed from the previous
     * owner.
     */
    private final LifecycleEventObserver mLifecycleObserver = this::onLifecycleEvent;
    private LifecycleOwner mLifecycleOwner;

    public BaseObservablePresenterMvx(LifecycleOwner lifecycleOwner) {
    }

    public BaseObservablePresenterMvx() {
    }

    /**
     * Follows the owner's lifecycle events through {@link #onLifecycleEvent}, in place of the
     * previous owner's.
     */
    public void updateLifecycleOwner(LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner != null) {
            // The previous owner is detached first, so events never arrive from two owners.
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
        }
        mLifecycleOwner = lifecycleOwner;
        // addObserver replays the events up to the owner's current state, so a late owner still
        // delivers ON_CREATE and the ones after it.
        lifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
    }

    protected void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
    }

    public void registerListener(L listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(L listener) {
        mListeners.remove(listener);
    }

    protected Set<L> getListeners() {
        return mListeners;
    }
}
