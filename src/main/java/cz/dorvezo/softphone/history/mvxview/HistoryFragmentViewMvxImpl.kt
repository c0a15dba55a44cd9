/*
 * Shows the call history list and a popup filter menu that sits on an optional filter label. The
 * constructor inflates the history layout, hands it to the base class and registers itself as the
 * list's scroll listener. Each tap on the label rebuilds the menu from the configured history
 * sources. The chosen item's id is sent to every registered listener, which then reloads the data.
 * Items are read through an adapter backed by the call log model, and the floating "back to start"
 * button follows the scroll direction.
 */
package cz.dorvezo.softphone.history.mvxview

import android.view.LayoutInflater
import android.view.Menu
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.FragmentHistoryBinding
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.softphone.history.HistoryAdapter
import cz.dorvezo.softphone.history.HistoryListView
import cz.dorvezo.softphone.history.HistoryUtil
import cz.dorvezo.softphone.history.data.EventHistoryFilter
import cz.dorvezo.softphone.history.model.CallLogModel
import cz.dorvezo.util.ViewUtil

class HistoryFragmentViewMvxImpl(
    private val inflater: LayoutInflater,
    container: ViewGroup?,
    filterTextView: TextView?,
    private val callLogModel: CallLogModel
) : BaseHistoryFragmentViewMvxImpl<HistoryFragmentViewMvx.Listener>(
    FragmentHistoryBinding.inflate(inflater, container, false),
    filterTextView
),
    HistoryFragmentViewMvx, HistoryListView.HistoryViewListener {
    init {
        super.initialize()
        historyFragmentBinding.historyList.setHistoryViewListener(this)
        // Pull-to-refresh is turned off and its spinner cleared, so the swipe layout never starts
        // a refresh on this screen.
        historyFragmentBinding.swipeRefreshLayout.isEnabled = false
        historyFragmentBinding.swipeRefreshLayout.isRefreshing = false
        if (filterTextView != null) {
            // The spoken description repeats the current filter label, and it is rebuilt after
            // each selection so it matches the new label.
            filterTextView.contentDescription = AndroidUtil.getString(
                R.string.histroy_filter_tb,
                filterTextView.text
            )
            filterTextView.setOnClickListener {
                // Taps do nothing while the adapter is in edit mode, so the filter cannot change
                // during editing.
                if (mHistoryAdapter.isEditMode)
                    return@setOnClickListener

                // The menu is built anew on every tap, so the recording-disabled flag is read
                // again each time.
                val menu = PopupMenu(context, it)

                // Each source entry has the form "<name>:<filter>"
                for (s in HistoryUtil.getHistorySources().split(",")) {
                    // Only the part after the first colon picks the filter; for example "a:b:c"
                    // yields "b". The item id comes from EventHistoryFilter.getId and is later
                    // passed to onFilterChanged.
                    when (val filter = EventHistoryFilter.from(s.split(":")[1])) {
                        EventHistoryFilter.ALL -> {
                            menu.menu.add(
                                Menu.NONE,
                                EventHistoryFilter.getId(filter), Menu.NONE, R.string.all_calls
                            )
                        }
                        EventHistoryFilter.MISSED -> {
                            menu.menu.add(
                                Menu.NONE,
                                EventHistoryFilter.getId(filter), Menu.NONE, R.string.missed_only
                            )
                        }
                        EventHistoryFilter.RECORDED -> {
                            // The recorded-only entry is left out while recording is disabled.
                            if (!SoftphoneGuiContext.instance().recordingDisabled.get())
                                menu.menu.add(
                                    Menu.NONE,
                                    EventHistoryFilter.getId(filter),
                                    Menu.NONE,
                                    R.string.recorded_only
                                )
                        }
                        else -> {}
                    }
                }

                // On selection the label takes the item's title, listeners get the item id, and
                // returning true marks the click as handled.
                menu.setOnMenuItemClickListener {
                    filterTextView.text = it.title
                    for (listener in listeners) {
                        listener.onFilterChanged(it.itemId)
                    }
                    filterTextView.contentDescription =
                        AndroidUtil.getString(R.string.histroy_filter_tb, filterTextView.text)
                    true
                }
                ViewUtil.API.applyFontToMenu(menu.menu, true)
                menu.show()
            }
        }
    }

    override fun getAdapterItem(position: Int): Any? {
        // The bound is the model's count, not the adapter's; with a count of 5, positions -1 and 5
        // both return null.
        return if (position < 0 || position >= callLogModel.count) {
            null
        } else {
            mHistoryAdapter.getItem(position)
        }
    }

    /**
     * Only forwards the request to each listener, which does the loading.
     */
    override fun loadStreams() {
        for (listener in listeners) {
            listener.onLoadStreams()
        }
    }

    override fun getFirstVisibleItem(): Int {
        return historyFragmentBinding.historyList.firstVisibleItem
    }

    override fun getVisibleItemCount(): Int {
        return historyFragmentBinding.historyList.visibleItemCount
    }

    override fun createAdapter(): HistoryAdapter {
        return HistoryAdapter(context, inflater, callLogModel, this, false, true)
    }

    override fun onHistoryScrolling(reverse: Boolean) {
        // Scrolling in reverse shows the button, and scrolling forward hides it. The isShown
        // checks skip calls when it is already in the wanted state.
        if (reverse) {
            if (!historyFragmentBinding.fabToStartHistory.isShown) {
                historyFragmentBinding.fabToStartHistory.show()
            }
        } else {
            if (historyFragmentBinding.fabToStartHistory.isShown) {
                historyFragmentBinding.fabToStartHistory.hide()
            }
        }
    }
}
