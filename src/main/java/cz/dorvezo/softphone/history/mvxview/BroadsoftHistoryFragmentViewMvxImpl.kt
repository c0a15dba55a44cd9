package cz.dorvezo.softphone.history.mvxview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import cz.dorvezo.gui.softphone.databinding.FragmentHistoryBinding
import cz.dorvezo.softphone.history.HistoryAdapter
import cz.dorvezo.softphone.history.model.CallLogModel

/**
 * The Broadsoft history list: a swipe reloads it, and the server's log has neither filter nor
 * call details, so the filter view is left alone.
 */
class BroadsoftHistoryFragmentViewMvxImpl(
    private val inflater: LayoutInflater,
    container: ViewGroup?,
    @Suppress("UNUSED_PARAMETER") filterTextView: TextView?,
    private val callLogModel: CallLogModel
) : BaseHistoryFragmentViewMvxImpl<BroadsoftHistoryFragmentViewMvx.Listener>(
    FragmentHistoryBinding.inflate(inflater, container, false),
    null
), BroadsoftHistoryFragmentViewMvx {
    init {
        initialize()
        // A swipe only notifies the listeners; the view itself reloads nothing and leaves the
        // refresh indicator alone.
        historyFragmentBinding.swipeRefreshLayout.setOnRefreshListener {
            listeners.forEach { it.onSwipeRefresh() }
        }
    }

    /**
     * The list's adapter shares the call log model and reports to this view; both flags are false
     * for this list.
     */
    override fun createAdapter() = HistoryAdapter(context, inflater, callLogModel, this, false, false)
}
