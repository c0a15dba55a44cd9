/*
 * Keeps a paged list of meeting rooms for the meetings screen and exposes it as LiveData.
 * loadMeetings fetches the first page only while the list is empty. onGetMeetingsResponse appends
 * each page, puts the personal room first on page 0, and records the page info. loadNextPage uses
 * that page info, so it needs at least one successful response first. Single edits go through
 * updateMeeting, deleteMeeting and addMeeting by room id, and failed responses reach listeners
 * through onError.
 */
package cz.dorvezo.softphone.chime.mvxview

import androidx.lifecycle.LiveData

import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.util.InternalLiveData

class ChimeMeetingsFragmentPresenter : BaseObservablePresenterMvx<ChimeMeetingsFragmentPresenter.Listener>() {
    private val meetingRooms = InternalLiveData<MutableList<ChimeMeetingRoom>>(arrayListOf())
    private var nextPageAvailable = true
    private var nextPageInfo: PageInfo? = null
    private val meetingHandler = ChimeMeetingHandler.getInstance()

    val isNextPageAvailable
        get() = nextPageAvailable

    /**
     * Returns the same holder under the read-only LiveData type, so observers see every later
     * change to the list.
     */
    fun getMeetings() = meetingRooms as LiveData<List<ChimeMeetingRoom>>

    /**
     * Indexes the current list directly, so a position outside it throws.
     */
    fun getRoomAtPosition(position: Int): ChimeMeetingRoom = meetingRooms.value!![position]

    fun loadNextPage() {
        // Asks for the page after the last one received; for example, after page 0 arrives this
        // requests page 1.
        meetingHandler.loadMeetingsNextPage(nextPageInfo!!.number + 1, this::onGetMeetingsResponse)
    }

    fun updateMeeting(meetingRoom: ChimeMeetingRoom) {
        meetingRooms.updateValue { list ->
            val index = list.indexOfFirst { it.id == meetingRoom.id }
            if (index >= 0) {
                list[index] = meetingRoom
            }
        }
    }

    fun deleteMeeting(meetingId: Long) {
        // Removes every room with this id, not just the first.
        meetingRooms.updateValue { list -> list.removeAll { it.id == meetingId } }
    }

    fun refreshMeetings() {
        // Resets the paging state so the next response is treated as page 0 again, with the
        // personal room added first.
        nextPageAvailable = true
        nextPageInfo = null
        // Clears the list in place so that the empty check in loadMeetings lets the fetch run.
        meetingRooms.value?.clear()
        loadMeetings()
    }

    fun loadMeetings() {
        // A null value counts as not empty, so nothing is fetched; a list that is not empty also
        // skips the fetch.
        if (meetingRooms.value?.isEmpty() == true) {
            meetingHandler.getMeetings(this::onGetMeetingsResponse)
        }
    }

    fun addMeeting(meetingRoom: ChimeMeetingRoom) {
        meetingRooms.updateValue { list -> list.add(meetingRoom) }
    }

    private fun onGetMeetingsResponse(
        rooms: Array<ChimeMeetingRoom>,
        personalRoom: ChimeMeetingRoom?,
        pageInfo: PageInfo,
        info: StatusInfo
    ) {
        if (info.success) {
            // The personal room is added only with page 0 and only when its id is positive.
            meetingRooms.updateValue { list ->
                if (personalRoom != null && personalRoom.id > 0 && pageInfo.number == 0L) {
                    list.add(personalRoom)
                }

                // The personal room is added separately above, so it is skipped among the page rooms
                list.addAll(rooms.filter { !it.personal })
                nextPageInfo = pageInfo
                nextPageInfo?.let {
                    // Page numbers start at zero; with number 2 and totalPages 3, 2 < 2 is false,
                    // so no page is left.
                    nextPageAvailable = it.number < it.totalPages - 1
                }
            }
        } else {
            listeners.forEach { listener -> listener.onError(info.message) }
        }
    }

    interface Listener {
        fun onError(error: String)
    }
}
