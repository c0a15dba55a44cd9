/*
 * Runs the meeting scheduling flow, swapping the schedule and confirmation screens through
 * viewMvx. The shared ChimeScheduleMeetingData travels between the steps so that edits survive
 * going back. On confirmation, nearby calendar events are fetched in a coroutine, and either the
 * conflicts dialog is shown or scheduling starts at once. Scheduling hands the built event to the
 * presenter's calendar UI, and its callback shows success or a toast.
 */
package cz.dorvezo.softphone.chime

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.app.Activity
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.fragment.ChimeScheduleConflictsDialog
import cz.dorvezo.softphone.chime.fragment.MeetingConfirmFragment
import cz.dorvezo.softphone.chime.fragment.MeetingScheduleFragment
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleActivityPresenter
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleActivityViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleActivityViewMvxImpl
import kotlinx.coroutines.launch

/**
 * Schedules a meeting into the meetings' calendar: the room, start and duration, then the title
 * and description, a look at the calendar's events around that time, then the calendar app's own
 * screen adds the event, and the success screen follows.
 */
class MeetingScheduleActivity : Activity(), MeetingScheduleActivityViewMvx.Listener,
    MeetingScheduleFragment.MeetingScheduleInterface, MeetingConfirmFragment.MeetingConfirmInterface,
    ChimeScheduleConflictsDialog.ConflictsInterface {

    private lateinit var presenter: MeetingScheduleActivityPresenter
    private lateinit var viewMvx: MeetingScheduleActivityViewMvx
    /**
     * The current form values, replaced by the copy each step hands back.
     */
    private var data = ChimeScheduleMeetingData()
    private var scheduledEvent: ChimeCalendarEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter's calendars register for the calendar app's result before the activity
        // starts.
        presenter = MeetingScheduleActivityPresenter(this)
        viewMvx = MeetingScheduleActivityViewMvxImpl(layoutInflater, savedInstanceState, null, supportFragmentManager)
        viewMvx.registerListener(this)
        setContentView(viewMvx.rootView)
        // Only a fresh start shows the first step; after recreation the fragment manager restores
        // the screen.
        if (savedInstanceState == null) {
            viewMvx.showMeetingSchedule(data)
        }
    }

    override fun onScheduleMeetingCompleted(data: ChimeScheduleMeetingData) {
        this.data = data
        viewMvx.showMeetingConfirmation(data)
    }

    override fun onScheduleMeetingCancel() {
        finish()
    }

    /**
     * Going back keeps the edited data, so the schedule step reopens filled in.
     */
    override fun onConfirmMeetingCancel(data: ChimeScheduleMeetingData) {
        this.data = data
        viewMvx.showMeetingSchedule(data)
    }

    /** Events overlapping the meeting, or close before or after it, are shown first. */
    override fun onConfirmMeetingCompleted(data: ChimeScheduleMeetingData) {
        this.data = data
        // Runs in the activity's lifecycle scope, so the fetch is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            viewMvx.showLoading(true)
            // Both dates must have been set by the schedule step, because !! throws on null. A
            // null list counts as no events.
            val conflicts = presenter.getConflicts(data.eventStartDate!!, data.eventEndDate!!).orEmpty()
            val closeTogether = presenter.getCloseTogether(data.eventStartDate!!, data.eventEndDate!!).orEmpty()
            viewMvx.showLoading(false)
            // With no overlapping or nearby events, no dialog is shown and scheduling goes
            // straight on.
            if (conflicts.isEmpty() && closeTogether.isEmpty()) {
                scheduleMeeting()
            } else {
                viewMvx.showConflicts(conflicts, closeTogether)
            }
        }
    }

    /**
     * Called from the conflicts dialog once the user accepts the clashes.
     */
    override fun onScheduleAnywayClicked() {
        scheduleMeeting()
    }

    private fun scheduleMeeting() {
        val event = presenter.constructNewEvent(data)
        // The presenter returns null when it cannot build an event from the data.
        if (event == null) {
            AndroidUtil.toast(true, R.string.chime_meeting_schedule_failed)
            return
        }
        // The ?. skips scheduling when the presenter returns no calendar UI.
        presenter.getCalendarUI()?.scheduleEvent(event) { scheduled ->
            scheduledEvent = scheduled
            if (scheduled != null) {
                viewMvx.showSuccess()
            } else {
                AndroidUtil.toast(true, R.string.chime_meeting_schedule_failed)
            }
        }
    }

    override fun onCompleteClicked() {
        finish()
    }

    override fun onShowEventInCalendarClicked() {
        scheduledEvent?.let { presenter.getCalendarUI()?.openEvent(it) }
    }
}
