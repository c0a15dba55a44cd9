package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent

/**
 * The details of an upcoming meeting from the calendar.
 */
interface UpcomingMeetingInfoViewMvx : ObservableViewMvx<UpcomingMeetingInfoViewMvx.Listener> {

    interface Listener {
        fun onShareMeetingInfoClicked()
        fun onCancelClicked()
    }

    /**
     * Fills the screen from a single calendar event.
     */
    fun showEventInfo(event: ChimeCalendarEvent)
}
