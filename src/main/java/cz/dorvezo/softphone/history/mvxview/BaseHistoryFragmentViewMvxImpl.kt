package cz.dorvezo.softphone.history.mvxview

import android.view.View
import android.widget.TextView
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.databinding.FragmentHistoryBinding
import cz.dorvezo.libsoftphone.data.DialActionSet
import cz.dorvezo.softphone.app.EditModeFragment
import cz.dorvezo.softphone.history.HistoryAdapter

/**
 * The history list and the home bar's filter view; the rows' taps go to the listeners.
 */
abstract class BaseHistoryFragmentViewMvxImpl<L : BaseHistoryFragmentViewMvx.Listener>(
    protected val historyFragmentBinding: FragmentHistoryBinding,
    private val filterTextView: TextView?,
) : BaseObservableViewMvx<L>(), BaseHistoryFragmentViewMvx, HistoryAdapter.Listener {

    /**
     * Set by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mHistoryAdapter: HistoryAdapter

    /**
     * Called by the subclass once its own fields are set, since the adapter is built from them;
     * the root view, and so the context, is set first.
     */
    protected fun initialize() {
        setRootView(historyFragmentBinding.root)
        mHistoryAdapter = createAdapter()
        historyFragmentBinding.historyList.adapter = mHistoryAdapter
        // The floating button scrolls back to the top, where the newest call is.
        historyFragmentBinding.fabToStartHistory.setOnClickListener { smoothScrollToPosition(0) }
    }

    protected abstract fun createAdapter(): HistoryAdapter

    override val historyAdapter: EditModeFragment.EditModeAdapter get() = mHistoryAdapter

    /**
     * A new, ascending list, so later changes to the selection do not alter it.
     */
    override val selectedEventPositions: List<Int> get() = mHistoryAdapter.selectedEvents.sorted()

    override fun updateFilterViewVisibility(visible: Boolean) {
        filterTextView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showLoadInProgress(inProgress: Boolean) {
        historyFragmentBinding.swipeRefreshLayout.isRefreshing = inProgress
    }

    override fun refreshData() = mHistoryAdapter.notifyDataSetChanged()

    override fun smoothScrollToPosition(position: Int) = historyFragmentBinding.historyList.smoothScrollToPosition(position)

    /**
     * Every row tap calls back with an empty DialActionSet.
     */
    override fun onRowCallClicked(position: Int) = listeners.forEach { it.onInitiateCall(position, DialActionSet()) }

    override fun onRowInfoClicked(position: Int) = listeners.forEach { it.onInfoClicked(position) }

    /**
     * The position is dropped, so listeners learn only whether a row was checked.
     */
    override fun onRowCheckedChanged(position: Int, checked: Boolean) = listeners.forEach { it.onCheckedChanged(checked) }
}
