package cz.dorvezo.softphone.chime.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.MeetingScheduleActivity
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.mvxview.ChimeHomePresenter
import kotlinx.coroutines.launch

/**
 * The meetings tab's home item.
 */
class ChimeHomeFragment : HomeFragment(), ChimeHomeFragmentViewMvx.Listener {

    private lateinit var viewMvx: ChimeHomeFragmentViewMvx
    private lateinit var presenter: ChimeHomePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter's calendars register for activity results, so it is made before the
        // fragment starts.
        presenter = ChimeHomePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewMvx = ChimeHomeFragmentViewMvxImpl(inflater, container)
        viewMvx.registerListener(this)
        return viewMvx.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.getUpcomingEvents().observe(viewLifecycleOwner) { events ->
            viewMvx.showUpcomingMeetings(events)
        }
        // Scheduling needs a calendar to schedule into: the stored one, or else the first of the
        // user's calendars, which becomes the stored one.
        presenter.calendarsInfo.observe(viewLifecycleOwner) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewMvx.enableScheduleMeeting(presenter.getStoredCalendar() != null)
            }
        }
    }

    /** Joins the room of this id through the meeting service. */
    override fun onJoinMeetingClicked(meetingId: String) {
        val id = meetingId.toLongOrNull() ?: return
        presenter.getMeeting(id) { room, status ->
            if (room == null) {
                Toast.makeText(requireContext(), status.message, Toast.LENGTH_LONG).show()
                return@getMeeting
            }
            ChimeMeetingHandler.getInstance().joinMeeting(room.id) { _, _, _, joinStatus ->
                if (joinStatus.success) {
                    viewMvx.onMeetingJoined()
                } else {
                    Toast.makeText(requireContext(), joinStatus.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onPersonalMeetingClicked() {
    }

    override fun onSharePersonalMeetingClicked() {
    }

    override fun onCreateMeetingSetupClicked() {
    }

    /** Schedules into the meetings' calendar through its calendar app, or says which app it needs. */
    override fun onMeetingScheduleClicked() {
        viewLifecycleOwner.lifecycleScope.launch {
            val calendar = presenter.getStoredCalendar() ?: return@launch
            if (presenter.calendarUI.isUIAvailable(calendar.calendarType)) {
                startActivity(Intent(requireContext(), MeetingScheduleActivity::class.java))
            } else {
                CalendarUISupportDialog().apply {
                    arguments = bundleOf(CalendarUISupportDialog.CALENDAR_TYPE to calendar.calendarType.name)
                }.show(childFragmentManager, CalendarUISupportDialog.TAG)
            }
        }
    }

    override fun onUpcomingMeetingInfoClicked(event: ChimeCalendarEvent) {
        UpcomingMeetingInfoFragment().apply {
            arguments = bundleOf(UpcomingMeetingInfoFragment.EVENT to event)
        }.show(childFragmentManager, "UpcomingMeetingInfoFragment")
    }
}
