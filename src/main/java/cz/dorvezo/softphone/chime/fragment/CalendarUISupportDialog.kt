/*
 * Shows a dialog that names the calendar app given by the fragment argument and offers to open
 * that app's Play Store page. onCreateDialog reads the argument, fills the description through
 * getApplicationName and wires the buttons. The review button calls showOnGooglePlay and then
 * dismisses. When the argument is missing or CalendarType.from gives null, the dialog dismisses
 * itself at once.
 */
package cz.dorvezo.softphone.chime.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingScheduleSupportUiDialogBinding
import cz.dorvezo.softphone.chime.calendar.data.CalendarType

class CalendarUISupportDialog : DialogFragment() {

    companion object {
        const val TAG = "CalendarUISupportDialog"

        /**
         * Argument key whose string value is handed to CalendarType.from to pick the calendar.
         */
        const val CALENDAR_TYPE = "calendar_type"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        val calendarType =
            if (arguments != null) arguments.getString(CALENDAR_TYPE)
                ?.let { CalendarType.from(it) } else null
        val rootBinding = ChimeMeetingScheduleSupportUiDialogBinding.inflate(
            LayoutInflater.from(requireContext())
        )
        // Without a calendar type the buttons stay unwired and dismiss() is called while the
        // dialog is still being built, yet a dialog is still created and returned below.
        if (calendarType != null) {
            rootBinding.apply {
                meetingScheduleAppSupportDialogDescription.text = AndroidUtil.getString(
                    R.string.chime_meeting_schedule_event_ui_support_dialog_description,
                    getApplicationName(calendarType)
                )
                cancelButton.setOnClickListener { dismiss() }
                closeButton.setOnClickListener { dismiss() }
                reviewButton.setOnClickListener {
                    showOnGooglePlay(calendarType)
                    // Runs whether startActivity succeeded or threw, so the dialog always closes
                    // after the tap.
                    dismiss()
                }
            }
        } else {
            dismiss()
        }

        return AlertDialog.Builder(requireContext()).apply {
            setView(rootBinding.root)
        }.create().also {
            // A transparent window background lets only the inflated layout's own background show.
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun getApplicationName(calendarType: CalendarType): String {
        // Calendar types other than GOOGLE and OFFICE_365 give an empty name in the description
        // text.
        return when (calendarType) {
            CalendarType.GOOGLE -> AndroidUtil.getString(R.string.chime_meeting_calendar_app_google_name)
            CalendarType.OFFICE_365 -> AndroidUtil.getString(R.string.chime_meeting_calendar_app_office365_name)
            else -> ""
        }
    }

    private fun showOnGooglePlay(calendarType: CalendarType) {
        val calendarPackageName = when (calendarType) {
            CalendarType.GOOGLE -> "com.google.android.calendar"
            CalendarType.OFFICE_365 -> "com.microsoft.office.outlook"
            else -> ""
        }
        // Other calendar types have no package, so no store page opens and the review button only
        // closes the dialog.
        if (calendarPackageName.isEmpty()) return
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=$calendarPackageName")
            // Restricting to the Play Store package means startActivity throws
            // ActivityNotFoundException on devices without it; the tap then only closes the dialog.
            setPackage("com.android.vending")
            try {
                startActivity(this)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
