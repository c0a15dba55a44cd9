package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R

/**
 * The usual meeting durations in minutes; a tap chooses one, and the chosen one is marked.
 */
class MeetingDurationsAdapter(private val context: Context, private val onSelected: (Int) -> Unit) :
    RecyclerView.Adapter<MeetingDurationsAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private val durations = listOf(15, 30, 45, 60, 90)
    private var selectedDuration = 0

    /** Marks the duration if it is one of the list's; another marks none. */
    fun updateSelectedDuration(durationMinutes: Int) {
        selectedDuration = durationMinutes
        notifyDataSetChanged()
    }

    override fun getItemCount() = durations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        setPadding(24, 16, 24, 16)
        setTextColor(AndroidUtil.getColor(R.color.white_color))
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val duration = durations[position]
        holder.view.text = duration.toString()
        val selected = duration == selectedDuration
        holder.view.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        holder.view.setBackgroundColor(if (selected) AndroidUtil.getColor(R.color.chime_accent_color) else 0)
        holder.view.setOnClickListener { onSelected(duration) }
    }
}
