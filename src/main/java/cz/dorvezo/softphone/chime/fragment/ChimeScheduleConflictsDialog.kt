/*
 * Builds one message from two parcelable event arrays in the arguments and shows it with "schedule
 * anyway" and cancel buttons. "Schedule anyway" goes to the parent's ConflictsInterface, looked up
 * through ClientFragment.
 */
package cz.dorvezo.softphone.chime.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.utils.getStringDateClient

/**
 * The calendar's events that overlap the meeting being scheduled (argument "conflict_events") and
 * those that end or start close to it ("close_together_events"); the user schedules anyway or
 * goes back.
 */
class ChimeScheduleConflictsDialog : DialogFragment(),
    ClientFragment<ChimeScheduleConflictsDialog.ConflictsInterface> {

    interface ConflictsInterface {
        fun onScheduleAnywayClicked()
    }

    override fun getParentInterface(): ConflictsInterface? {
        return getParentInterface(ConflictsInterface::class.java, this)
    }

    private fun describe(titleId: Int, key: String): String {
        // A missing array is treated as empty.
        val events = requireArguments().getParcelableArray(key).orEmpty().map { it as ChimeCalendarEvent }
        if (events.isEmpty()) return ""
        // Each group is its title and a colon, one line per event, then a blank line. For example:
        // "Conflicts:\nStandup Mar 03, 09:00 - Mar 03, 09:30\n\n".
        return events.joinToString("\n", AndroidUtil.getString(titleId) + ":\n", "\n\n") {
            "${it.title} ${it.eventStartDate.getStringDateClient(TIME_FORMAT)} - ${it.eventEndDate.getStringDateClient(TIME_FORMAT)}"
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An empty group adds nothing. The trim removes the last blank line, or leaves an empty
        // message when both groups are empty.
        val message = describe(R.string.chime_meeting_schedule_conflicts, "conflict_events") +
                describe(R.string.chime_meeting_schedule_close_together, "close_together_events")
        return AlertDialog.Builder(requireContext())
            .setMessage(message.trim())
            .setPositiveButton(R.string.chime_meeting_schedule_anyway) { _, _ -> getParentInterface()?.onScheduleAnywayClicked() }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val TIME_FORMAT = "MMM dd, HH:mm"
    }
}
