/*
 * Reads the calendar event from the arguments when the view is created, shows it, and keeps it for
 * sharing. Share sends plain text with the title as subject and the title and description on
 * separate lines as body, through a chooser. Cancel dismisses the dialog.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.mvxview.UpcomingMeetingInfoViewMvx
import cz.dorvezo.softphone.chime.mvxview.UpcomingMeetingInfoViewMvxImpl

/**
 * An upcoming meeting's details from the calendar (argument "event"), to share or close.
 */
class UpcomingMeetingInfoFragment : DialogFragment(), UpcomingMeetingInfoViewMvx.Listener {

    companion object {
        /**
         * The caller must put a Parcelable ChimeCalendarEvent under this key, or onCreateView
         * throws.
         */
        const val EVENT = "event"
    }

    /**
     * Share reads this, and the view that triggers share exists only after it is set.
     */
    private lateinit var event: ChimeCalendarEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when there is no bundle at all, and !! throws when the event is
        // missing from it.
        event = requireArguments().getParcelable(EVENT)!!
        val viewMvx = UpcomingMeetingInfoViewMvxImpl(inflater, container)
        viewMvx.registerListener(this)
        viewMvx.showEventInfo(event)
        return viewMvx.rootView
    }

    /** Shares the event's title and description, which holds the meeting's id and link. */
    override fun onShareMeetingInfoClicked() {
        // With title "Sync" and description "Room 5", the body is "Sync", a line break, then "Room
        // 5".
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, event.title)
            .putExtra(Intent.EXTRA_TEXT, "${event.title}\n${event.description}")
        // Wrapped in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(send, getString(R.string.chime_share)))
    }

    override fun onCancelClicked() {
        dismiss()
    }
}
