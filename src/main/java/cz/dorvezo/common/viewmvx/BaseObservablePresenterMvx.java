package cz.dorvezo.common.viewmvx;

import androidx.lifecycle.LifecycleOwner;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A presenter (MVX) tied to a lifecycle owner, with the listeners registered on it.
 */
public abstract class BaseObservablePresenterMvx<L> {
    private final Set<L> mListeners = new CopyOnWriteArraySet<>();

    public BaseObservablePresenterMvx(LifecycleOwner lifecycleOwner) {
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
