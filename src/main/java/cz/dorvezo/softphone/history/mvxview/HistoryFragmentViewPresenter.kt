package cz.dorvezo.softphone.history.mvxview

import androidx.lifecycle.LifecycleOwner
import cz.dorvezo.softphone.history.model.CallLogGroup
import cz.dorvezo.softphone.history.model.CallLogModel

/**
 * The presenter of the history of the calls the core made and received.
 */
class HistoryFragmentViewPresenter(lifecycleOwner: LifecycleOwner) : BaseHistoryFragmentViewPresenter(lifecycleOwner) {

    /** Reads the rows again from the core's history, keeping the scroll position. */
    fun loadStreams() = load(false)

    /**
     * The first visible item is the newest call on screen when the user leaves the list: missed
     * calls up to it count as seen.
     */
    fun setStreamLastSeenTimestamp(firstItem: Any?, firstVisibleItem: Int, visibleItemCount: Int) {
        // Anything but a call group is ignored, including null for an empty list.
        val group = firstItem as? CallLogGroup ?: return
        // maxOf keeps the mark from moving back after scrolling to older calls: with 1000 stored,
        // a group at 900 leaves 1000.
        CallLogModel.lastSeenTimestamp = maxOf(CallLogModel.lastSeenTimestamp, group.timestamp)
    }

    /**
     * Null for a position outside the groups, such as -1.
     */
    fun getHistoryGroup(position: Int): CallLogGroup? = model.groups.getOrNull(position)
}
