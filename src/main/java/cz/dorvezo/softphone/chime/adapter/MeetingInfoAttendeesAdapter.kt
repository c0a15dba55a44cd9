package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarAttendee

/**
 * A meeting's attendees: each one's name and e-mail address.
 */
class MeetingInfoAttendeesAdapter(private val context: Context) :
    RecyclerView.Adapter<MeetingInfoAttendeesAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var attendees: List<ChimeCalendarAttendee> = emptyList()

    fun refreshList(attendees: List<ChimeCalendarAttendee>) {
        this.attendees = attendees.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = attendees.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val attendee = attendees[position]
        holder.view.text = listOfNotNull(attendee.name, attendee.email).filter { it.isNotEmpty() }.joinToString(" ")
    }
}
