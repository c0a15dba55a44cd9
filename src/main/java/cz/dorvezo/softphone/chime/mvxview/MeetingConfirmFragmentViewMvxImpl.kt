/*
 * Builds the event step of scheduling a meeting: it inflates the layout, collects a title and
 * description, and forwards Cancel and Next taps to every listener. showSelectedData fills the
 * fields from existing scheduling data, and getSelectedData reads them back into a new
 * ChimeScheduleMeetingData. Next starts disabled, and each reported text change re-checks whether
 * it may be enabled.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.FragmentMeetingConfirmBinding
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.widget.ChimeEditText

class MeetingConfirmFragmentViewMvxImpl(inflater: LayoutInflater, container: ViewGroup?) :
    BaseObservableViewMvx<MeetingConfirmFragmentViewMvx.Listener>(),
    MeetingConfirmFragmentViewMvx, ChimeEditText.Listener {

    private val viewBinding: FragmentMeetingConfirmBinding

    init {
        viewBinding = FragmentMeetingConfirmBinding.inflate(inflater, container, false)
        setRootView(viewBinding.root)
        // Registering this class on both edit fields routes every text change to onChange, which
        // drives validation.
        viewBinding.eventTitleEdit.setListener(this)
        viewBinding.eventDescriptionEdit.setListener(this)
        viewBinding.meetingScheduleTitle.text =
            AndroidUtil.getString(R.string.chime_meeting_schedule_event_screen_title, 2)
        viewBinding.cancelButton.setOnClickListener {
            for (listener in getListeners()) {
                listener.onCancelClicked()
            }
        }
        viewBinding.nextButton.setOnClickListener {
            for (listener in getListeners()) {
                listener.onNextClicked()
            }
        }
        // Next stays disabled until an edit reports a non-empty title.
        enableNextButton(false)
    }

    override fun getSelectedData(): ChimeScheduleMeetingData {
        val eventTitle = viewBinding.eventTitleEdit.getText()
        val description = viewBinding.eventDescriptionEdit.getText()
        // Only the title and description are set here, so every other field takes the constructor
        // defaults.
        return ChimeScheduleMeetingData(
            eventTitle = eventTitle, userDescription = description)
    }

    override fun showSelectedData(data: ChimeScheduleMeetingData) {
        // Requires that room was set on the data; a null room throws NullPointerException here.
        val room = data.room!!
        // An empty room name falls back to the numeric id, e.g. name "" with id 42 shows "42".
        val roomName = room.name.ifEmpty {
            room.id.toString()
        }

        // An empty title is replaced by a formatted default built from the resolved room name, so
        // the field is never shown blank when a room exists.
        val title = data.eventTitle.ifEmpty {
            AndroidUtil.getString(R.string.chime_meeting_event_title_format, roomName)
        }
        viewBinding.meetingRoomName.text = roomName
        viewBinding.eventTitleEdit.setText(title)
        viewBinding.eventDescriptionEdit.setText(data.userDescription)
    }

    override fun onChange(editText: ChimeEditText, text: String) {
        validateFields()
    }

    private fun enableNextButton(enable: Boolean) {
        viewBinding.nextButton.isEnabled = enable
        // Besides disabling clicks, the button is dimmed to 30% opacity so the disabled state is
        // visible.
        viewBinding.nextButton.alpha = (if (enable) 1f else 0.3f)
    }

    private fun validateFields() {
        val eventTitle = viewBinding.eventTitleEdit.getText()
        // The description is not checked; only a non-empty title enables Next.
        enableNextButton(eventTitle.isNotEmpty())
    }

}
