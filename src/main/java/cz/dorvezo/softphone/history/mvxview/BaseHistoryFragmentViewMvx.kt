/*
 * Contract between a history screen and its view. The view reports row taps, reloads and filter
 * changes to its Listener, and exposes the adapter, the selection and the list's scrolling and
 * loading controls.
 */
package cz.dorvezo.softphone.history.mvxview

import cz.dorvezo.libsoftphone.data.DialActionSet
import cz.dorvezo.softphone.app.EditModeFragment

interface BaseHistoryFragmentViewMvx {
    interface Listener {
        fun onCheckedChanged(checked: Boolean)
        fun onInitiateCall(position: Int, das: DialActionSet)
        fun onInfoClicked(position: Int)
        fun onReloadHistoryClicked()
        fun onFilterChanged(filter: Int)
    }

    val historyAdapter: EditModeFragment.EditModeAdapter
    val selectedEventPositions: List<Int>

    fun updateFilterViewVisibility(visible: Boolean)
    fun showLoadInProgress(inProgress: Boolean)
    fun refreshData()
    fun smoothScrollToPosition(position: Int)
}
