/*
 * Lists the supported calendars in a RecyclerView. Each row labels the calendar type and a button
 * reading sign in or sign out from the row's isSignedIn flag. A tap passes the row's data to the
 * onClicked callback. Rows change only when refreshData supplies a new collection.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeCalendarSignInItemBinding
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.mvxview.ChimeSettingsFragmentViewMvx.CalendarSignInData

/**
 * The calendars, each with its sign-in or sign-out button.
 */
class CalendarsSignInAdapter(context: Context, private val onClicked: (CalendarSignInData) -> Unit) :
    RecyclerView.Adapter<CalendarsSignInAdapter.Holder>() {

    class Holder(val binding: ChimeCalendarSignInItemBinding) : RecyclerView.ViewHolder(binding.root)

    private val inflater = LayoutInflater.from(context)
    /**
     * A private list snapshot, so later changes to the collection passed in do not reach the rows.
     */
    private var calendars: List<CalendarSignInData> = emptyList()

    fun refreshData(calendars: Collection<CalendarSignInData>) {
        this.calendars = calendars.toList()
        /**
         * Rebinds every row, since the whole list may have changed.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = calendars.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ChimeCalendarSignInItemBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = calendars[position]
        holder.binding.calendarTypeName.setText(
            if (data.calendarType == CalendarType.GOOGLE) R.string.chime_calendar_google else R.string.chime_calendar_office_365
        )
        holder.binding.calendarSignInButton.setText(
            if (data.isSignedIn) R.string.chime_calendar_sign_out else R.string.chime_calendar_sign_in
        )
        // The adapter never flips isSignedIn itself, so the caller must call refreshData to update
        // the button label.
        holder.binding.calendarSignInButton.setOnClickListener { onClicked(data) }
    }
}
