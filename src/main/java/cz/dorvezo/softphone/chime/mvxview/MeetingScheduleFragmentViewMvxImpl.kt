/*
 * Builds the meeting-scheduling form, which has a room field, a start date-time field, a duration
 * in minutes and a computed end time, plus Cancel and Next buttons. Field callbacks and duration
 * chip taps converge on onChange. onChange recomputes the end time as start plus duration, syncs
 * the chip selection and re-validates, and Next is enabled only when a room is set and the end
 * parses after the start. Dates live as text in the fields, formatted and parsed with
 * DATE_TIME_FORMAT, and getSelectedData reads them back into ChimeScheduleMeetingData. Room-field
 * clicks and button clicks are forwarded to every registered listener.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.FragmentMeetingScheduleBinding
import cz.dorvezo.softphone.chime.adapter.MeetingDurationsAdapter
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.fragment.DateTimePicker
import cz.dorvezo.softphone.chime.utils.getParsedDateClient
import cz.dorvezo.softphone.chime.utils.getStringDateClient
import cz.dorvezo.softphone.chime.widget.ChimeEditText
import java.util.Date

class MeetingScheduleFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
) : BaseObservableViewMvx<MeetingScheduleFragmentViewMvx.Listener>(), MeetingScheduleFragmentViewMvx,
    ChimeEditText.Listener {

    /**
     * Set only through setRoomSelected; while it is null, getSelectedData returns null and
     * validateFields keeps Next disabled.
     */
    private var selectedRoom: ChimeMeetingRoom? = null

    private val viewBinding: FragmentMeetingScheduleBinding
    /**
     * Created once against the root view's context and used only to fill the start-date field.
     */
    private var dateTimePicker: DateTimePicker

    init {
        viewBinding = FragmentMeetingScheduleBinding.inflate(inflater, container, false)
        rootView = viewBinding.root

        dateTimePicker = DateTimePicker(rootView.context)

        viewBinding.eventSetupDurations.apply {
            layoutManager = LinearLayoutManager(
                this@MeetingScheduleFragmentViewMvxImpl.rootView.context,
                RecyclerView.HORIZONTAL,
                false,
            )
            // A chip tap calls onDurationSelected, which writes the minutes into the duration
            // field rather than touching the end time directly.
            adapter = MeetingDurationsAdapter(this@MeetingScheduleFragmentViewMvxImpl.rootView.context, ::onDurationSelected)
        }
        viewBinding.eventSetupDurations.itemAnimator = null

        viewBinding.apply {
            meetingRoomSelectView.setListener(this@MeetingScheduleFragmentViewMvxImpl)
            eventStartDateView.setListener(this@MeetingScheduleFragmentViewMvxImpl)
            eventDurationSetupEdit.setListener(this@MeetingScheduleFragmentViewMvxImpl)

            eventDurationSetupEdit.apply {
                // Numeric input capped at three characters, so a typed duration can be at most 999
                // minutes.
                setInputType(InputType.TYPE_CLASS_NUMBER)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                setMaxLength(3)
                // Seeds 30 minutes; no end time appears yet, because updateEndDate needs a
                // non-empty start date.
                setText(INITIAL_DURATION.toString())
            }

            meetingScheduleTitle.text =
                AndroidUtil.getString(
                    R.string.chime_meeting_schedule_event_screen_title,
                    1,
                )
            cancelButton.setOnClickListener {
                listeners.forEach {
                    it.onCancelClicked()
                }
            }
            nextButton.setOnClickListener {
                listeners.forEach {
                    it.onNextClicked()
                }
            }
        }

        // The duration section stays hidden until a start date exists, and Next starts disabled
        // until a later change re-validates.
        updateDurationSetUpVisibility()
        enableNextButton(false)
    }

    /**
     * Both dates are parsed back from their display strings, so anything finer than the
     * minute-level DATE_TIME_FORMAT is not carried over.
     */
    override fun getSelectedData(): ChimeScheduleMeetingData? {
        val startTime = viewBinding.eventStartDateView.getText()
        val endTime = viewBinding.eventDurationEndTimeValue.text.toString()

        if (startTime.isNotEmpty() && endTime.isNotEmpty() && selectedRoom != null) {
            val startDate =
                startTime.getParsedDateClient(
                    DATE_TIME_FORMAT,
                )
            val endDate =
                endTime.getParsedDateClient(
                    DATE_TIME_FORMAT,
                )

            return ChimeScheduleMeetingData(
                selectedRoom!!,
                eventStartDate = startDate, eventEndDate = endDate,
            )
        }

        return null
    }

    override fun showSelectedData(data: ChimeScheduleMeetingData) {
        // A null room leaves any earlier selection in place instead of clearing it.
        data.room?.let {
            setRoomSelected(it)
        }
        val startDate = data.eventStartDate
        val endDate = data.eventEndDate

        // Dates are applied only as a pair; if either is null, the start, end and duration fields
        // keep their current values.
        if (startDate != null && endDate != null) {
            viewBinding.eventStartDateView.setText(
                startDate.getStringDateClient(
                    DATE_TIME_FORMAT,
                ))
            viewBinding.eventDurationEndTimeValue.text =
                endDate.getStringDateClient(
                    DATE_TIME_FORMAT,
                )

            // Whole minutes between end and start; for example, 5,400,000 ms apart gives 90, and
            // integer division drops leftover seconds.
            val durationMinutes = ((endDate.time - startDate.time) / MILLISECONDS_IN_MINUTE).toInt()
            viewBinding.eventDurationSetupEdit.setText(durationMinutes.toString())
        }
    }

    override fun setRoomSelected(room: ChimeMeetingRoom) {
        selectedRoom = room

        var name = room.name
        // Rooms with an empty name fall back to showing their id.
        if (name.isEmpty()) {
            name = room.id.toString()
        }
        viewBinding.meetingRoomSelectView.setText(name)
    }

    override fun onTextClicked(editText: ChimeEditText) {
        // The clicked field is identified by comparing it with the bound views, and clicks on the
        // duration field are ignored here.
        if (editText == viewBinding.meetingRoomSelectView) {
            listeners.forEach {
                it.onSelectRoomsClicked()
            }
        } else if (editText == viewBinding.eventStartDateView) {
            dateTimePicker.showPickDateAndTime {
                viewBinding.eventStartDateView.setText(
                    it.getStringDateClient(DATE_TIME_FORMAT))
            }
        }
    }

    override fun onChange(
        editText: ChimeEditText,
        text: String,
    ) {
        // A new start keeps the current duration, recomputes the end from it, and reveals the
        // duration section now that a start exists.
        if (editText == viewBinding.eventStartDateView) {
            updateEndDate(viewBinding.eventDurationSetupEdit.getText())
            updateDurationSetUpVisibility()
        } else if (editText == viewBinding.eventDurationSetupEdit) {
            updateEndDate(text)
            updateSelectedDuration(text.toIntOrNull())
        }
        // Runs after every change so that the Next button always reflects the latest field
        // contents.
        validateFields()
    }

    private fun onDurationSelected(durationInMinutes: Int) {
        viewBinding.eventDurationSetupEdit.setText(durationInMinutes.toString())
    }

    private fun enableNextButton(enable: Boolean) {
        viewBinding.nextButton.isEnabled = enable
        // A disabled Next is drawn at 30% opacity.
        viewBinding.nextButton.alpha = if (enable) 1.0f else 0.3f
    }

    private fun validateFields() {
        val startTime = viewBinding.eventStartDateView.getText()
        val endTime = viewBinding.eventDurationEndTimeValue.text.toString()

        // The comparison is strict, so an end equal to the start keeps Next disabled; for example,
        // start 10:00 with end 10:30 enables it once a room is set.
        val enableNext =
            (
                selectedRoom != null && startTime.isNotEmpty() && endTime.isNotEmpty() &&
                    endTime.getParsedDateClient(DATE_TIME_FORMAT)
                        .after(
                            startTime.getParsedDateClient(
                                DATE_TIME_FORMAT,
                            ),
                        )
            )

        enableNextButton(enableNext)
    }

    private fun updateEndDate(durationText: String) {
        // Empty, non-numeric, zero or negative durations all clear the end time; for example, "0"
        // gives an empty end, and validation then fails.
        val durationMinutes = durationText.toLongOrNull()
        val startDate = viewBinding.eventStartDateView.getText()

        if (durationMinutes != null && durationMinutes > 0 && startDate.isNotEmpty()) {
            viewBinding.eventDurationEndTimeValue.text = getEndDateString(startDate, durationMinutes)
        } else {
            viewBinding.eventDurationEndTimeValue.text = ""
        }
    }

    private fun updateDurationSetUpVisibility() {
        viewBinding.eventDurationLayout.visibility =
            if (viewBinding.eventStartDateView.getText().isNotEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * 60 seconds times 1000 milliseconds.
         */
        private const val MILLISECONDS_IN_MINUTE = 60000L
        private const val INITIAL_DURATION = 30

        // Format of the start and end dates shown in the fields
        private const val DATE_TIME_FORMAT = "MMMM dd, yyyy / HH:mm"
    }

    private fun updateSelectedDuration(durationMinutes: Int?) {
        // A null value from non-numeric text leaves the adapter's current selection as it is.
        durationMinutes ?: return
        val selectedDurationAdapter = viewBinding.eventSetupDurations.adapter as MeetingDurationsAdapter
        selectedDurationAdapter.updateSelectedDuration(durationMinutes)
    }

    private fun getEndDateString(
        startDateText: String,
        durationMinutes: Long,
    ): String {
        val startTime =
            startDateText.getParsedDateClient(DATE_TIME_FORMAT)
        // Adds milliseconds to the parsed start; for example, 10:00 plus 45 minutes adds 2,700,000
        // ms and gives 10:45, and a sum past midnight rolls over into the next date.
        val endTime = startTime.time + (durationMinutes * MILLISECONDS_IN_MINUTE)
        return Date(endTime).getStringDateClient(DATE_TIME_FORMAT)
    }
}
