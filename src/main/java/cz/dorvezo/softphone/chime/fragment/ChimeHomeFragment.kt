/*
 * Runs the meetings home screen: join by id, the personal room (join or share), a new room,
 * scheduling, and the upcoming calendar events. Every join action first asks the presenter for a
 * room, and only a room with a successful status goes on to joinMeeting. joinMeeting fetches the
 * account, joins through ChimeMeetingHandler, and either starts MeetingActivity or shows the
 * moderator-waiting screen. The presenter's LiveData is observed with viewLifecycleOwner, so
 * observers end with the view.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.MeetingActivity
import cz.dorvezo.softphone.chime.MeetingScheduleActivity
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.FailureReason
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.mvxview.ChimeHomePresenter
import cz.dorvezo.softphone.chime.utils.getAggregatedMeetingInfo
import cz.dorvezo.util.Util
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
        // Each new list of upcoming events is shown in full.
        presenter.getUpcomingEvents().observe(viewLifecycleOwner) { events ->
            viewMvx.showUpcomingMeetings(events)
        }
        // Scheduling needs a calendar to schedule into: the stored one, or else the first of the
        // user's calendars, which becomes the stored one.
        presenter.calendarsInfo.observe(viewLifecycleOwner) {
            // Runs in the view's lifecycle scope, so the lookup stops with the view. Scheduling is
            // enabled only while a stored calendar exists.
            viewLifecycleOwner.lifecycleScope.launch {
                viewMvx.enableScheduleMeeting(presenter.getStoredCalendar() != null)
            }
        }
    }

    /** Joins the meeting of this id (digits; spaces and dashes are left out); an empty id is not sent. */
    override fun onJoinMeetingClicked(meetingId: String) {
        // For example, "123-456 789" becomes "123456789", which parses as 123456789. Other
        // characters stay, so letters make toLongOrNull fail.
        val digits = meetingId.filter { it != ' ' && it != '-' }
        if (digits.isEmpty()) return
        // Null for any non-digit character, or for a number too large for a Long.
        val id = digits.toLongOrNull()
        if (id == null) {
            AndroidUtil.toast(true, R.string.chime_meeting_id_invalid)
            return
        }
        presenter.getMeeting(id) { room, statusInfo ->
            if (room != null && statusInfo.success) joinMeeting(room.id) else showError(statusInfo)
        }
    }

    override fun onPersonalMeetingClicked() {
        presenter.getPersonalMeeting { room, statusInfo ->
            if (room != null && statusInfo.success) joinMeeting(room.id) else showError(statusInfo)
        }
    }

    override fun onSharePersonalMeetingClicked() {
        presenter.getPersonalMeeting { room, statusInfo ->
            if (room != null && statusInfo.success) shareMeeting(room) else showError(statusInfo)
        }
    }

    override fun onCreateMeetingSetupClicked() {
        presenter.createMeeting { room, statusInfo ->
            if (room != null && statusInfo.success) joinMeeting(room.id) else showError(statusInfo)
        }
    }

    /** Schedules into the meetings' calendar through its calendar app, or says which app it needs. */
    override fun onMeetingScheduleClicked() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Without a stored calendar nothing happens. The schedule button is disabled in that
            // case by the observer in onViewCreated.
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

    /**
     * Joins the meeting and enters it: MeetingActivity gets the join, the room, the user's id, the
     * attendees and whether to join muted (the account's choice, or the one made while waiting).
     * While the meeting waits for its moderator, the moderator-presence screen shows and joins again.
     */
    internal fun joinMeeting(meetingId: Long, joinAsMuted: Boolean? = null) {
        // The account's status is ignored. A null account means "not muted" below.
        presenter.getAccount { account, _ ->
            ChimeMeetingHandler.getInstance().joinMeeting(meetingId) { joinInfo, room, attendees, statusInfo ->
                val waiting = childFragmentManager.findFragmentByTag(ModeratorPresenceRequiredFragment.TAG) as ModeratorPresenceRequiredFragment?
                if (joinInfo == null || !statusInfo.success) {
                    // Any failure other than a missing moderator closes the waiting screen and
                    // shows the error. A missing moderator opens the waiting screen only if none
                    // is showing, and otherwise leaves it up.
                    if (statusInfo.reason != FailureReason.ModeratorNotPresent) {
                        waiting?.dismiss()
                        showError(statusInfo)
                    } else if (waiting == null) {
                        ModeratorPresenceRequiredFragment.newInstance(meetingId, account?.joinAsMuted ?: false)
                            .show(childFragmentManager, ModeratorPresenceRequiredFragment.TAG)
                    }
                    return@joinMeeting
                }
                // A successful join closes the waiting screen.
                waiting?.dismiss()
                // The callback can arrive after the fragment is detached. No activity is started
                // then.
                val context = context ?: return@joinMeeting
                startActivity(Intent(context, MeetingActivity::class.java)
                    .putExtra(MeetingActivity.EXTRA_MEETING_JOIN_RESPONSE, joinInfo)
                    .putExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO, room)
                    .putExtra(MeetingActivity.EXTRA_MEETING_SELF_USER_ID, joinInfo.externalUserId)
                    .putParcelableArrayListExtra(MeetingActivity.EXTRA_MEETING_ATTENDEES, ArrayList(attendees.toList()))
                    .putExtra(MeetingActivity.EXTRA_JOIN_AS_MUTED, joinAsMuted ?: account?.joinAsMuted ?: false))
                // joinMeeting can run before onCreateView has made the view, so the view is told
                // only if it exists.
                if (this::viewMvx.isInitialized) viewMvx.onMeetingJoined()
            }
        }
    }

    private fun shareMeeting(room: ChimeMeetingRoom) {
        // A detached fragment shares nothing.
        val activity = activity ?: return
        Util.shareFile(activity, room.getAggregatedMeetingInfo(), getString(R.string.lbl_event_share), "text/plain",
            getString(R.string.chime_meeting_share_meeting_room_info), null, null)
    }

    private fun showError(statusInfo: StatusInfo) {
        // A failure with no message gets the generic start-error text.
        if (statusInfo.message.isNotEmpty()) {
            AndroidUtil.toast(true, statusInfo.message)
        } else {
            AndroidUtil.toast(true, R.string.chime_meeting_start_error)
        }
    }
}
