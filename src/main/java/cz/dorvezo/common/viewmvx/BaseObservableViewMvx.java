package cz.dorvezo.common.viewmvx;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the root view and the registered listeners of a view (MVX).
 */
public abstract class BaseObservableViewMvx<L> implements ObservableViewMvx<L> {
    /**
     * Copy-on-write, so a listener may unregister while its set is being iterated.
     */
    private final Set<L> mListeners = new CopyOnWriteArraySet<>();
    private View mRootView;

    @Override
    public View getRootView() {
        return mRootView;
    }

    protected void setRootView(View rootView) {
        mRootView = rootView;
    }

    @Override
    public void registerListener(L listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(L listener) {
        mListeners.remove(listener);
    }

    protected Set<L> getListeners() {
        return mListeners;
    }

    /** The context of the root view, null before the root view is set. */
    protected Context getContext() {
        return mRootView == null ? null : mRootView.getContext();
    }

    protected String getString(int resId) {
        // Throws NullPointerException before setRootView, since getContext is then null.
        return getContext().getString(resId);
    }
}
