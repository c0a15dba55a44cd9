package cz.dorvezo.softphone.history.mvxview

import androidx.lifecycle.LiveData
import cz.dorvezo.softphone.history.model.CallLogModel

interface BaseHistoryFragmentViewPresenter {
    interface Listener

    val model: CallLogModel
    /** True for a full reload of the list, false for an update of some rows. */
    val eventsChangeUpdate: LiveData<Boolean>

    fun isLoadingInProgress(): LiveData<Boolean>
    fun updateQueryString(query: String)
    fun reloadAllEvents()
    fun onFilterChanged(filter: Int)
    fun deleteSelectedItems(positions: List<Int>)
}
