package cz.dorvezo.softphone.history.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

/**
 * The view of a Broadsoft account's history, reloaded by a swipe.
 */
interface BroadsoftHistoryFragmentViewMvx : BaseHistoryFragmentViewMvx,
    ObservableViewMvx<BroadsoftHistoryFragmentViewMvx.Listener> {
    /**
     * Called when the user swipes the list down to reload it.
     */
    interface Listener : BaseHistoryFragmentViewMvx.Listener {
        fun onSwipeRefresh()
    }
}
