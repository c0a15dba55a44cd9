/*
 * Shows a meeting room's details: the name, meeting id, password, dial-in PIN and password, and a
 * list of dial-in numbers. All of these are filled once in the constructor from the optional room.
 * Copy icons on the id and password rows forward to every listener through onIconClicked. The
 * cancel view forwards through onCancelClicked. A null room leaves the fields as the layout
 * defines them but still wires these callbacks.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingInfoBinding
import cz.dorvezo.softphone.chime.adapter.DialInNumbersAdapter
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.PasswordRequiredType
import cz.dorvezo.softphone.chime.utils.getLayoutManager
import cz.dorvezo.softphone.chime.utils.ListItemDecoration

class MeetingInfoFragmentViewMvxImpl(
    inflater: LayoutInflater, container: ViewGroup?,
    meetingRoom: ChimeMeetingRoom?
) :
    BaseObservableViewMvx<MeetingInfoFragmentViewMvx.Listener>(),
    MeetingInfoFragmentViewMvx {
    private val chimeMeetingInfoBinding: ChimeMeetingInfoBinding

    /**
     * Maps the flag to VISIBLE or GONE; GONE also frees the row's space in the layout.
     */
    private fun updateViewVisibility(view: View, visibility: Boolean) {
        view.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    init {
        chimeMeetingInfoBinding = ChimeMeetingInfoBinding.inflate(inflater, container, false)
        setRootView(chimeMeetingInfoBinding.root)
        // The callbacks are attached before the room check, so icon taps are forwarded even when
        // no room was given.
        chimeMeetingInfoBinding.meetingIdView.setCallback { icon -> onIconClicked(icon) }
        chimeMeetingInfoBinding.passwordView.setCallback { icon -> onIconClicked(icon) }
        if (meetingRoom != null) {
            val meetingName = meetingRoom.name
            // The name view is made visible only for a non-empty name; otherwise its visibility
            // stays as the layout sets it.
            if (meetingName.isNotEmpty()) {
                handleMeetingName(meetingName)
            }
            chimeMeetingInfoBinding.meetingIdView.setMainText(meetingRoom.id.toString())
            chimeMeetingInfoBinding.passwordView.setMainText(meetingRoom.password)
            chimeMeetingInfoBinding.pstnPinView.setMainText(meetingRoom.pstnPin.toString())
            chimeMeetingInfoBinding.pstnPasswordView.setMainText(meetingRoom.pstnPassword)
            // The PIN row is shown only for a positive PIN, so a PIN of 0 hides it.
            updateViewVisibility(chimeMeetingInfoBinding.pstnPinView, (meetingRoom.pstnPin > 0))
            // One flag drives both password rows: any type other than NotRequired shows the
            // meeting password and the dial-in password.
            val passwordRequired = (meetingRoom.passwordRequired
                    != PasswordRequiredType.NotRequired)
            updateViewVisibility(chimeMeetingInfoBinding.pstnPasswordView, passwordRequired)
            updateViewVisibility(chimeMeetingInfoBinding.passwordView, passwordRequired)
            // The number list is set up only when the room has numbers; otherwise the whole
            // numbers section is hidden.
            if (meetingRoom.pstnPhoneNumbers.isNotEmpty()) {
                chimeMeetingInfoBinding.pstnNumbersView.layoutManager =
                    getLayoutManager(
                        context!!,
                        RecyclerView.VERTICAL
                    )
                // Nested scrolling is turned off so the list does not run its own nested scroll
                // inside the surrounding scrollable layout.
                chimeMeetingInfoBinding.pstnNumbersView.isNestedScrollingEnabled = false
                val top = AndroidUtil.getDimension(
                    R.dimen.chime_meeting_participant_item_top_margin
                )
                // Adds the item-top-margin dimension as top spacing for each dial-in number row.
                chimeMeetingInfoBinding.pstnNumbersView.addItemDecoration(
                    ListItemDecoration(
                        top = top
                    )
                )
                val adapter = DialInNumbersAdapter(context!!, true)
                chimeMeetingInfoBinding.pstnNumbersView.adapter = adapter
                adapter.refreshData(meetingRoom.pstnPhoneNumbers.toList())
            } else {
                chimeMeetingInfoBinding.pstnNumbersLayout.visibility = View.GONE
            }
        }
        chimeMeetingInfoBinding.cancelView.setOnClickListener { onCancelClicked() }
    }

    private fun handleMeetingName(meetingName: String) {
        chimeMeetingInfoBinding.nameView.visibility = View.VISIBLE
        chimeMeetingInfoBinding.nameView.text = meetingName
    }

    /**
     * The string from the tapped row is passed through to every listener unchanged.
     */
    private fun onIconClicked(iconToBeCopied: String) {
        for (listener in listeners) {
            listener.onIconClicked(iconToBeCopied)
        }
    }

    private fun onCancelClicked() {
        for (listener in listeners) {
            listener.onCancelClicked()
        }
    }
}
