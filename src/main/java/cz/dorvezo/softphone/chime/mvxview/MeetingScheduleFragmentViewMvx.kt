/*
 * Declares the first scheduling step's view: listeners get cancel, next and room-picker clicks,
 * the controller reads the chosen data, which may be null, and setRoomSelected pushes the picked
 * room back.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData

/**
 * The first step of scheduling: the room, the start and the duration.
 */
interface MeetingScheduleFragmentViewMvx : ObservableViewMvx<MeetingScheduleFragmentViewMvx.Listener> {

    interface Listener {
        fun onCancelClicked()
        fun onNextClicked()
        fun onSelectRoomsClicked()
    }

    fun getSelectedData(): ChimeScheduleMeetingData?

    fun showSelectedData(data: ChimeScheduleMeetingData)

    fun setRoomSelected(room: ChimeMeetingRoom)
}
