/*
 * Lists the user's rooms through ChimeListFragment's paging. The presenter's LiveData feeds
 * showList. A tap opens a two-item dialog: item 0 assigns or removes the dial-in PIN, and item 1
 * deletes the room. The presenter's list changes only after the meeting handler reports success,
 * and failures are silent.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeMeetingsFragmentPresenter

/**
 * The meetings tab's meetings item: the user's rooms, the personal room first. Tapping a room
 * offers to assign or remove its dial-in PIN and to delete it.
 */
class ChimeMeetingsFragment : ChimeListFragment<ChimeMeetingRoom>(), ChimeMeetingsFragmentPresenter.Listener {

    private val presenter = ChimeMeetingsFragmentPresenter()
    private val meetingHandler = ChimeMeetingHandler.getInstance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.registerListener(this)
        // Observation and listener registration come before super.onViewCreated because that call
        // loads the first page.
        presenter.getMeetings().observe(viewLifecycleOwner, ::showList)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun title(item: ChimeMeetingRoom) = item.name

    /**
     * A PIN of 0 means no PIN, so only the id is shown.
     */
    override fun detail(item: ChimeMeetingRoom): String =
        if (item.pstnPin == 0L) getString(R.string.chime_meeting_id_detail, item.id)
        else getString(R.string.chime_meeting_id_pin_detail, item.id, item.pstnPin)

    override fun isNextPageAvailable() = presenter.isNextPageAvailable

    override fun loadFirstPage() = presenter.loadMeetings()

    override fun loadNextPage() = presenter.loadNextPage()

    override fun refresh() = presenter.refreshMeetings()

    override fun onError(error: String) = onPageFailed()

    override fun onItemClicked(item: ChimeMeetingRoom) {
        // Item 0's label depends on whether the room has a PIN, and the when below makes the same
        // check.
        val pinAction = if (item.pstnPin == 0L) R.string.chime_assign_pstn_pin else R.string.chime_delete_pstn_pin
        AlertDialog.Builder(requireContext())
            .setTitle(item.name)
            .setItems(arrayOf(getString(pinAction), getString(R.string.chime_delete_meeting))) { _, which ->
                when {
                    // Index 1 is deletion. The room leaves the list only after the delete
                    // succeeds.
                    which == 1 -> meetingHandler.deleteMeeting(item.id) { info ->
                        if (info.success) presenter.deleteMeeting(item.id)
                    }
                    // Index 0 assigns a PIN when the room has none and removes the PIN otherwise.
                    item.pstnPin == 0L -> meetingHandler.assignPstnPin(item.id, ::onRoomChanged)
                    else -> meetingHandler.deletePstnPin(item.id, ::onRoomChanged)
                }
            }
            .show()
    }

    /**
     * On success the room the handler returns replaces the listed one.
     */
    private fun onRoomChanged(meetingRoom: ChimeMeetingRoom, info: StatusInfo) {
        if (info.success) presenter.updateMeeting(meetingRoom)
    }
}
