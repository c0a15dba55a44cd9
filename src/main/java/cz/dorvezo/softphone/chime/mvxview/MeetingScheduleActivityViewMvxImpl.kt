/*
 * Builds the meeting-schedule screen from a view binding and forwards its two button clicks to
 * every registered listener. The schedule and confirmation steps are fragments that take turns in
 * one container, and each gets the meeting data in its arguments. It also shows a modal progress
 * dialog and a dialog listing conflicting and nearby events. It holds the fragment manager passed
 * in, and all transactions and dialogs go through it.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ActivityMeetingScheduleBinding
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.fragment.ChimeScheduleConflictsDialog
import cz.dorvezo.softphone.chime.fragment.MeetingConfirmFragment
import cz.dorvezo.softphone.chime.fragment.MeetingScheduleFragment

class MeetingScheduleActivityViewMvxImpl(
        inflater: LayoutInflater,
        savedState: Bundle?,
        container: ViewGroup?,
        fragmentManager: FragmentManager
) : BaseObservableViewMvx<MeetingScheduleActivityViewMvx.Listener>(),
    MeetingScheduleActivityViewMvx {

    /**
     * Inflated without attaching to the container; init then hands the root to the base class as
     * rootView.
     */
    private val viewBinding : ActivityMeetingScheduleBinding = ActivityMeetingScheduleBinding.inflate(inflater, container, false)
    private val progressDialog: ProgressDialog
    private val fragmentManager : FragmentManager = fragmentManager

    init {
        rootView = viewBinding.root

        // The dialog is non-cancelable and indeterminate, so the user cannot close it; only
        // showLoading(false) dismisses it.
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage(getString(R.string.please_wait))
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true

        // Each click is sent to every current listener in turn, and there is no guard against
        // repeated taps.
        viewBinding.confirmButton.setOnClickListener {
            for (listener in getListeners()) {
                listener.onCompleteClicked()
            }
        }

        viewBinding.reviewButton.setOnClickListener {
            for (listener in getListeners()) {
                listener.onShowEventInCalendarClicked()
            }
        }
    }

    override fun showMeetingSchedule(data: ChimeScheduleMeetingData) {
        showFragment(MeetingScheduleFragment(), data)
    }

    override fun showMeetingConfirmation(data: ChimeScheduleMeetingData) {
        showFragment(MeetingConfirmFragment(), data)
    }

    /**
     * Hides the whole fragment container in favour of the completion layout, and nothing in this
     * class shows the container again.
     */
    override fun showSuccess() {
        viewBinding.meetingScheduleContainer.visibility = View.GONE
        viewBinding.chimeScheduleMeetingCompleteLayout.visibility = View.VISIBLE
    }

    /**
     * Checking isShowing makes repeated calls with the same flag do nothing, so show() and
     * dismiss() are never called twice in a row.
     */
    override fun showLoading(loading: Boolean) {
        if (loading && !progressDialog.isShowing) {
            progressDialog.show()
        } else if (!loading && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Both lists go to the dialog as Parcelable arrays under fixed keys, so
     * ChimeScheduleConflictsDialog must read the same keys.
     */
    override fun showConflicts(conflicts: List<ChimeCalendarEvent>, closeTogether: List<ChimeCalendarEvent>) {
        val fragment = ChimeScheduleConflictsDialog()
        val bundle = Bundle()
        bundle.putParcelableArray("conflict_events", conflicts.toTypedArray())
        bundle.putParcelableArray("close_together_events", closeTogether.toTypedArray())
        fragment.setArguments(bundle)
        // The tag lets the fragment manager find the dialog later; each call creates and shows a
        // new instance.
        fragment.show(fragmentManager, "ChimeScheduleConflictsDialog")
    }

    /**
     * Both steps read their data under "meeting_schedule_data". replace removes whatever fragment
     * is in the container, and without a back-stack entry, Back does not return to the previous
     * step. commit() only schedules the transaction, and it throws if called after the host has
     * saved its state.
     */
    private fun showFragment(fragment: Fragment, data: ChimeScheduleMeetingData) {
        val bundle = Bundle()
        bundle.putParcelable("meeting_schedule_data", data)
        fragment.setArguments(bundle)
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(viewBinding.meetingScheduleContainer.id, fragment)
        transaction.commit()
    }
}
