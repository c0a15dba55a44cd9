package cz.dorvezo.softphone.chime.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.util.ViewUtil

/**
 * Asks how to go: leave the meeting, or (for its owner or a moderator) end it for everyone. The
 * activity showing it is the Listener.
 */
class LeaveMeetingFragment : DialogFragment() {

    interface Listener {
        fun onLeaveMeetingClicked()
        fun onEndMeetingForAllClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The hosting activity must implement Listener, or creating the dialog throws
        // ClassCastException.
        val listener = requireActivity() as Listener
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.chime_meeting_leave_title)
            .setPositiveButton(R.string.chime_meeting_leave) { _, _ -> listener.onLeaveMeetingClicked() }
            .setNegativeButton(R.string.cancel, null)
        // The role is checked when the dialog is created, so a role change while it is open does
        // not add or remove the button.
        if (MeetingController.getInstance().isCurrentUserOwnerOrModerator()) {
            builder.setNeutralButton(R.string.chime_meeting_end_for_all) { _, _ -> listener.onEndMeetingForAllClicked() }
        }
        return builder.create().also { ViewUtil.setDialogShowListener(it) }
    }
}
