package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.gui.softphone.databinding.ChimeUpcomingMeetingItemBinding
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent

/**
 * Today's upcoming meetings: each event's title, with its info and join buttons.
 */
class UpcomingMeetingsAdapter(context: Context, private val listener: Listener) :
    RecyclerView.Adapter<UpcomingMeetingsAdapter.Holder>() {

    interface Listener {
        fun onUpcomingEventClicked(event: ChimeCalendarEvent)
        fun onUpcomingEventInfoClicked(event: ChimeCalendarEvent)
        fun onUpcomingEventJoinClicked(event: ChimeCalendarEvent)
    }

    class Holder(val binding: ChimeUpcomingMeetingItemBinding) : RecyclerView.ViewHolder(binding.root)

    private val inflater = LayoutInflater.from(context)
    private var events: List<ChimeCalendarEvent> = emptyList()

    fun refreshList(events: List<ChimeCalendarEvent>) {
        this.events = events.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ChimeUpcomingMeetingItemBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val event = events[position]
        holder.binding.upcomingMeetingTitle.text = event.title
        holder.binding.root.setOnClickListener { listener.onUpcomingEventClicked(event) }
        holder.binding.upcomingMeetingInfo.setOnClickListener { listener.onUpcomingEventInfoClicked(event) }
        holder.binding.upcomingMeetingJoin.setOnClickListener { listener.onUpcomingEventJoinClicked(event) }
    }
}
