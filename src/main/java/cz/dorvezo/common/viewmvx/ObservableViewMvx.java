package cz.dorvezo.common.viewmvx;

import android.view.View;

/**
 * A view (MVX) whose events go to the listeners registered on it.
 */
public interface ObservableViewMvx<L> {
    View getRootView();

    /**
     * The base class keeps a set, so registering the same listener twice adds it once.
     */
    void registerListener(L listener);

    void unregisterListener(L listener);
}
