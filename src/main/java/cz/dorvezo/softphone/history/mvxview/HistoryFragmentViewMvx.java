package cz.dorvezo.softphone.history.mvxview;

import cz.dorvezo.common.viewmvx.ObservableViewMvx;

/**
 * The view of the history of the calls the core made and received.
 */
public interface HistoryFragmentViewMvx extends BaseHistoryFragmentViewMvx, ObservableViewMvx<HistoryFragmentViewMvx.Listener> {
    interface Listener extends BaseHistoryFragmentViewMvx.Listener {
        /**
         * Called when the listeners should read the rows again.
         */
        void onLoadStreams();
    }

    /**
     * Index of the first row on screen; with getVisibleItemCount it bounds the visible rows.
     */
    int getFirstVisibleItem();

    int getVisibleItemCount();

    /** The row's item, or null for a position outside the list. */
    Object getAdapterItem(int position);

    /** Asks the listeners to read the rows again. */
    void loadStreams();
}
