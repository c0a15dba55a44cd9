package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent

/**
 * The meetings home: join by id, the personal meeting, instant and scheduled meetings, and
 * today's upcoming meetings.
 */
interface ChimeHomeFragmentViewMvx : ObservableViewMvx<ChimeHomeFragmentViewMvx.Listener> {

    interface Listener {
        /**
         * The id as typed, still a string. joinMeeting takes a Long, so parsing is the listener's
         * job.
         */
        fun onJoinMeetingClicked(meetingId: String)
        fun onCreateMeetingSetupClicked()
        fun onMeetingScheduleClicked()
        fun onPersonalMeetingClicked()
        fun onSharePersonalMeetingClicked()
        fun onUpcomingMeetingInfoClicked(event: ChimeCalendarEvent)
    }

    fun showUpcomingMeetings(meetings: List<ChimeCalendarEvent>)

    /**
     * False turns off the scheduling entry.
     */
    fun enableScheduleMeeting(enable: Boolean)

    /**
     * Called by the home once it has joined.
     */
    fun onMeetingJoined()
}
