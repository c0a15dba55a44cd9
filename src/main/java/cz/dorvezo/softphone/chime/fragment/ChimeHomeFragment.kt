package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.mvxview.ChimeHomePresenter
import kotlinx.coroutines.launch

/**
 * The meetings tab's home item.
 */
class ChimeHomeFragment : HomeFragment() {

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
}
