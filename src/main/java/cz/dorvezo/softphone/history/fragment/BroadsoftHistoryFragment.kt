/*
 * Builds the history screen and connects its presenter and view. onCreateView must create the
 * presenter first, because the view is built from presenter.model and the action bar's filter text
 * view. The fragment registers as listener on both, and the base class receives both through
 * setBaseView and setBaseViewPresenter. A swipe-to-refresh gesture from the view goes back to the
 * presenter, which reloads every event.
 */
package cz.dorvezo.softphone.history.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.softphone.history.mvxview.BroadsoftHistoryFragmentViewMvx
import cz.dorvezo.softphone.history.mvxview.BroadsoftHistoryFragmentViewMvxImpl
import cz.dorvezo.softphone.history.mvxview.BroadsoftHistoryFragmentViewPresenter

class BroadsoftHistoryFragment : BaseHistoryFragment(), BroadsoftHistoryFragmentViewMvx.Listener {
    private lateinit var historyFragmentViewMvx: BroadsoftHistoryFragmentViewMvx
    
    private lateinit var historyFragmentViewPresenter: BroadsoftHistoryFragmentViewPresenter
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        historyFragmentViewPresenter = BroadsoftHistoryFragmentViewPresenter(this)
        historyFragmentViewPresenter.registerListener(this)
        
        // The view reads historyFragmentViewPresenter.model, so moving this before the presenter's
        // creation would throw on the uninitialized lateinit.
        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS") historyFragmentViewMvx =
            BroadsoftHistoryFragmentViewMvxImpl(
                inflater,
                container,
                homeActionBarAdapter.historyFilterTextView,
                historyFragmentViewPresenter.model
            )
        historyFragmentViewMvx.registerListener(this)
        setBaseView(historyFragmentViewMvx)
        setBaseViewPresenter(historyFragmentViewPresenter)
        
        return historyFragmentViewMvx.rootView
    }
    
    /**
     * Called by the view as its listener. It reloads every event, not only new ones.
     */
    override fun onSwipeRefresh() {
        this.historyFragmentViewPresenter.reloadAllEvents()
    }
}
