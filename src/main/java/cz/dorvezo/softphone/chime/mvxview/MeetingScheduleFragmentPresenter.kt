/*
 * Loads meeting rooms page by page from the shared ChimeMeetingHandler and appends each successful
 * page to one LiveData list that observers read. The current page number and a more-pages flag are
 * updated from each response's PageInfo. A refresh resets both and reloads from page 0, and
 * failures go to listeners as onError messages.
 */
package cz.dorvezo.softphone.chime.mvxview

import androidx.lifecycle.LiveData
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.util.InternalLiveData

class MeetingScheduleFragmentPresenter : BaseObservablePresenterMvx<MeetingScheduleFragmentPresenter.Listener>() {

    private val meetingHandler : ChimeMeetingHandler = ChimeMeetingHandler.getInstance()

    private var roomsNextPageAvailable : Boolean = true
    /**
     * -1 means no page loaded yet, so the first fetch requests page 0.
     */
    private var roomsCurrentPage : Long = -1
    private val roomsSelection: InternalLiveData<MutableList<ChimeMeetingRoom>> = InternalLiveData(ArrayList())

    interface Listener {
        fun onError(message: String)
    }

    fun getRoomsSelectionData() : LiveData<List<ChimeMeetingRoom>> {
        // Unchecked cast: observers get the same mutable list instance, only typed as read-only.
        return roomsSelection as LiveData<List<ChimeMeetingRoom>>
    }

    fun isRoomsSelectionDataAvailable() : Boolean {
        return roomsNextPageAvailable
    }

    /**
     * Does not check roomsNextPageAvailable or whether a request is already running; callers
     * consult isRoomsSelectionDataAvailable first.
     */
    fun fetchRoomsSelectionData() {
        meetingHandler.loadMeetingsNextPage(roomsCurrentPage + 1, ::onFetchRoomsResponse)
    }

    /**
     * Setting the page to -1 makes the next fetch ask for page 0. The list is cleared in place, so
     * the results replace the current ones.
     */
    fun refreshRoomsSelectionData() {
        roomsNextPageAvailable = true
        roomsCurrentPage = -1
        roomsSelection.value?.clear()
        fetchRoomsSelectionData()
    }

    /**
     * On failure the page counters stay unchanged, so the next fetch asks for the same page again.
     */
    private fun onFetchRoomsResponse(data: Array<ChimeMeetingRoom>, personalRoom : ChimeMeetingRoom?, pageInfo: PageInfo, status: StatusInfo) {
        if (status.success) {
            roomsSelection.updateValue { list: MutableList<ChimeMeetingRoom> -> list.addAll(data.toList()) }
            roomsCurrentPage = pageInfo.number
            // Pages are zero-based. For example, number 1 with totalPages 3 gives 1 < 2, so more
            // pages remain, while number 2 gives false.
            roomsNextPageAvailable = pageInfo.number < pageInfo.totalPages - 1
        } else {
            for (listener in getListeners()) {
                listener.onError(status.message)
            }
        }
    }
}
