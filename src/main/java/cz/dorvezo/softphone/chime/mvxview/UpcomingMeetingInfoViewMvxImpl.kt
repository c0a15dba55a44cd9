/*
 * Displays an upcoming calendar event's title, description and attendees, and forwards share and
 * cancel clicks to every registered listener. The attendee list gets its adapter once in init, and
 * showEventInfo later refreshes that same adapter by casting it back, so the adapter must not be
 * swapped for another type. With null or empty attendees the whole attendee section is hidden;
 * otherwise the list is refreshed and the section made visible again, which lets one view show
 * several events in turn.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.databinding.ChimeUpcomingMeetingInfoBinding
import cz.dorvezo.softphone.chime.adapter.MeetingInfoAttendeesAdapter
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent

class UpcomingMeetingInfoViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
) : BaseObservableViewMvx<UpcomingMeetingInfoViewMvx.Listener>(), UpcomingMeetingInfoViewMvx {
    private val binding: ChimeUpcomingMeetingInfoBinding

    init {
        binding = ChimeUpcomingMeetingInfoBinding.inflate(inflater, container, false)
        rootView = binding.root

        binding.apply {
            upcomingMeetingAttendeesView.adapter =
                MeetingInfoAttendeesAdapter(
                    rootView.context,
                )
            // A LinearLayoutManager built from only a context lays attendees out vertically.
            upcomingMeetingAttendeesView.layoutManager = LinearLayoutManager(rootView.context)
            shareView.setOnClickListener {
                listeners.forEach {
                    it.onShareMeetingInfoClicked()
                }
            }
            cancelView.setOnClickListener {
                listeners.forEach {
                    it.onCancelClicked()
                }
            }
        }
    }

    override fun showEventInfo(event: ChimeCalendarEvent) {
        binding.upcomingMeetingInfoTitle.text = event.title
        binding.upcomingMeetingInfoText.text = event.userDescription

        event.attendees.let {
            if (it.isNullOrEmpty()) {
                binding.upcomingMeetingInfoAttendeesLayout.visibility = View.GONE
            } else {
                (binding.upcomingMeetingAttendeesView.adapter as MeetingInfoAttendeesAdapter).refreshList(
                    it,
                )
                binding.upcomingMeetingInfoAttendeesLayout.visibility = View.VISIBLE
            }
        }
    }
}
