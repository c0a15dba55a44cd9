package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData

/**
 * Scheduling a meeting: the room and time step, the title step, the conflicts found and the
 * success screen.
 */
interface MeetingScheduleActivityViewMvx : ObservableViewMvx<MeetingScheduleActivityViewMvx.Listener> {

    interface Listener {
        fun onCompleteClicked()
        fun onShowEventInCalendarClicked()
    }

    /**
     * Each step is filled from the same ChimeScheduleMeetingData.
     */
    fun showMeetingSchedule(data: ChimeScheduleMeetingData)

    fun showMeetingConfirmation(data: ChimeScheduleMeetingData)

    fun showSuccess()

    fun showLoading(loading: Boolean)

    /**
     * Takes two separate lists of calendar events, conflicts and closeTogether.
     */
    fun showConflicts(conflicts: List<ChimeCalendarEvent>, closeTogether: List<ChimeCalendarEvent>)
}
