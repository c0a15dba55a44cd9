/*
 * Binds chat messages into rows. Each row shows either the user's own bubble or another attendee's
 * bubble with their resolved name. A day header is shown above a message whose date differs from
 * the previous one. Rows come from ChimeBaseAdapter's items, which are replaced through
 * refreshData.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import cz.dorvezo.gui.softphone.databinding.ConversationItemBinding
import cz.dorvezo.softphone.chime.data.ChimeChatMessage

/**
 * The meeting's chat: the user's messages on one side, the others' with their sender's name on
 * the other, and the day above the first message of each day.
 */
class ChimeConversationAdapter(
    context: Context,
    private val getAttendeeName: (String) -> String,
    listener: ChimeBaseAdapter.Listener
) : ChimeBaseAdapter<ChimeChatMessage>(context) {

    override fun createBinding(parent: ViewGroup): ViewBinding =
        ConversationItemBinding.inflate(LayoutInflater.from(context), parent, false)

    override fun bind(binding: ViewBinding, position: Int) {
        val row = binding as ConversationItemBinding
        val message = items[position]
        // Time only; the date goes in the header.
        val time = DateUtils.formatDateTime(context, message.timestamp, DateUtils.FORMAT_SHOW_TIME)
        // Compares formatted dates, so messages at 23:59 and 00:01 on the next day produce
        // different strings and a header. Row 0 always has one.
        val newDay = position == 0 || DateUtils.formatDateTime(context, items[position - 1].timestamp, 0) !=
                DateUtils.formatDateTime(context, message.timestamp, 0)
        row.headerLayout.visibility = if (newDay) View.VISIBLE else View.GONE
        row.messageDateview.setDate(message.timestamp)
        // Exactly one of the two bubbles is visible, so recycled rows never show both.
        row.myChatEvent.visibility = if (message.mine) View.VISIBLE else View.GONE
        row.userChat.visibility = if (message.mine) View.GONE else View.VISIBLE
        if (message.mine) {
            row.myChatText.text = message.content
            row.myTimeView.text = time
        } else {
            row.userChatText.text = message.content
            // trim drops the leading space when the attendee's name resolves to an empty string.
            row.userTimeView.text = "${getAttendeeName(message.attendeeId)} $time".trim()
        }
    }
}
