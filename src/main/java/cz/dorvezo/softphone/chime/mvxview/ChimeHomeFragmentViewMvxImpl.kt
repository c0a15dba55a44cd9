/*
 * Builds the Chime home screen from ChimeHomeBinding and turns its widgets' events into calls on
 * ChimeHomeFragmentViewMvx.Listener. The constructor inflates the layout, sets rootView, wires the
 * join, dual, create and schedule buttons, and sets up the meeting-id input. It also attaches a
 * horizontal RecyclerView backed by UpcomingMeetingsAdapter, with this view as the adapter's
 * listener. The controller pushes state back in through showUpcomingMeetings,
 * enableScheduleMeeting and onMeetingJoined. Each handler loops over every registered listener,
 * and adapter events are passed on the same way.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.graphics.Rect
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeHomeBinding
import cz.dorvezo.softphone.chime.adapter.UpcomingMeetingsAdapter
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.utils.getLayoutManager
import cz.dorvezo.softphone.chime.widget.ChimeDualButton
import cz.dorvezo.theme.Theme

class ChimeHomeFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
) : BaseObservableViewMvx<ChimeHomeFragmentViewMvx.Listener>(),
    ChimeHomeFragmentViewMvx, UpcomingMeetingsAdapter.Listener {

    private val chimeHomeBinding: ChimeHomeBinding
    private val upcomingMeetingsAdapter: UpcomingMeetingsAdapter

    init {
        // attachToRoot is false, so the caller decides where the inflated root goes.
        chimeHomeBinding = ChimeHomeBinding.inflate(inflater, container, false)
        rootView = chimeHomeBinding.root

        chimeHomeBinding.chimeJoinButton.setOnClickListener { onJoinBtnClicked() }
        chimeHomeBinding.dualButtonView.setListener(object : ChimeDualButton.Listener {
            override fun onLeftButtonClicked() {
                onPersonalMeetingClicked()
            }
            override fun onRightButtonClicked() {
                onSharePersonalMeetingClicked()
            }
        })
        // A missing theme colour falls back to 0 rather than null.
        chimeHomeBinding.meetingIdView.setBackgroundTint(Theme.getColor("@input_background_a") ?: 0)

        // The adapter needs a non-null Context here, so construction fails at once if none is
        // available.
        val androidContext = context!!
        upcomingMeetingsAdapter = UpcomingMeetingsAdapter(androidContext, this)
        chimeHomeBinding.upcomingMeetingsView.apply {
            layoutManager = androidContext.getLayoutManager(RecyclerView.HORIZONTAL)
            // Nested scrolling is off, so this horizontal list does not take part in the parent's
            // nested scrolling.
            isNestedScrollingEnabled = false
            // Spacing comes from a dimension resource and is applied between items by
            // MeetingScheduleItemDecoration.
            addItemDecoration(MeetingScheduleItemDecoration(
                AndroidUtil.getDimension(R.dimen.chime_schedule_meeting_lr_margin)))
            adapter = upcomingMeetingsAdapter
        }
        chimeHomeBinding.createMeetingSetupButton.setOnClickListener { onCreateMeetingSetupClicked() }
        chimeHomeBinding.scheduleMeetingButton.setOnClickListener { onMeetingScheduleClicked() }
        // The identity formatter shows the meeting ID exactly as typed.
        chimeHomeBinding.meetingIdView.setFormatter { meetingId -> meetingId }
        // The visible-password variation gives a plain text field, which keyboards commonly treat
        // as needing no suggestions or autocorrection.
        chimeHomeBinding.meetingIdView.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
    }

    override fun showUpcomingMeetings(meetings: List<ChimeCalendarEvent>) {
        try {
            // Animates the size change of the section toggled below over 250 ms. Any exception
            // from starting the transition is swallowed, so the list still refreshes.
            TransitionManager.beginDelayedTransition(rootView as ViewGroup, ChangeBounds().setDuration(250))
        } catch (ignore: Exception) {}

        upcomingMeetingsAdapter.refreshList(meetings)
        // The upcoming list and the actions title swap visibility. With an empty list the list is
        // hidden and the title shown, and the reverse when there are meetings.
        chimeHomeBinding.upcomingMeetingsViewLayout.visibility = if (meetings.isNotEmpty()) View.VISIBLE else View.GONE
        chimeHomeBinding.meetingActionsTitle.visibility = if (meetings.isNotEmpty()) View.GONE else View.VISIBLE
    }

    override fun enableScheduleMeeting(enable: Boolean) {
        chimeHomeBinding.scheduleMeetingButton.isEnabled = enable
        // A disabled button is also faded to 30% opacity so it looks inactive.
        chimeHomeBinding.scheduleMeetingButton.alpha = if (enable) 1.0f else 0.3f
    }

    override fun onMeetingJoined() {
        // Clears the typed ID once a join has gone through, ready for the next one.
        chimeHomeBinding.meetingIdView.clear()
    }

    private fun onJoinBtnClicked() {
        // Passes on the raw field text without checking it, unlike onUpcomingEventJoinClicked.
        val meetingId = chimeHomeBinding.meetingIdView.getText()
        listeners.forEach {
            it.onJoinMeetingClicked(meetingId)
        }
    }

    private fun onCreateMeetingSetupClicked() {
        listeners.forEach {
            it.onCreateMeetingSetupClicked()
        }
    }

    private fun onMeetingScheduleClicked() {
        listeners.forEach {
            it.onMeetingScheduleClicked()
        }
    }

    private fun onPersonalMeetingClicked() {
        listeners.forEach {
            it.onPersonalMeetingClicked()
        }
    }

    private fun onSharePersonalMeetingClicked() {
        listeners.forEach {
            it.onSharePersonalMeetingClicked()
        }
    }

    override fun onUpcomingEventClicked(event: ChimeCalendarEvent) {
        listeners.forEach {
            it.onUpcomingMeetingInfoClicked(event)
        }
    }

    override fun onUpcomingEventInfoClicked(event: ChimeCalendarEvent) {
        listeners.forEach {
            it.onUpcomingMeetingInfoClicked(event)
        }
    }

    override fun onUpcomingEventJoinClicked(event: ChimeCalendarEvent) {
        val meetingId = event.meetingId
        // Events without a meeting ID are ignored, so listeners never receive a null or empty ID
        // from the list.
        if (!meetingId.isNullOrEmpty()) {
            listeners.forEach {
                it.onJoinMeetingClicked(meetingId)
            }
        }
    }

    /**
     * Adds a left gap of margin pixels to every item except adapter position 0. The first item is
     * left flush and the gap only appears between neighbours. With margin 8, items 1, 2 and so on
     * each start 8 px after the previous one.
     */
    class MeetingScheduleItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.apply {
                    top = 0
                    bottom = 0
                    left = margin
                    right = 0
                }
            }
        }
    }
}
