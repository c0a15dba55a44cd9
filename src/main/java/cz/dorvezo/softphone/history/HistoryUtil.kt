package cz.dorvezo.softphone.history

import android.content.Context
import android.text.format.DateUtils
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.data.DialActionSet
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.StreamParty
import cz.dorvezo.softphone.history.model.CallLogGroup
import java.text.DateFormat

/**
 * Helpers that read the core's call history.
 */
object HistoryUtil {
    /** The filters the history offers, as "name:filter" entries. */
    private const val HISTORY_SOURCES = "calls:all,calls:missed,calls:recorded"

    /**
     * Calls the party back from the account of its last call; the call screen opens as the call
     * is placed.
     */
    @JvmStatic
    fun performCallAction(party: StreamParty, accountId: String?, das: DialActionSet) {
        Instance.Calls.place(accountId, party.currentTransportUri)
    }

    /**
     * Three sources, all named "calls"; the part after each colon is an EventHistoryFilter key.
     */
    @JvmStatic
    fun getHistorySources(): String = HISTORY_SOURCES

    /** The calls of the groups, as the core's history has them now. */
    @JvmStatic
    fun getCallEvents(groups: Collection<CallLogGroup>): List<CallEvent> {
        // A set, so each call event is checked against the ids once, however many groups there
        // are.
        val ids = groups.flatMap { it.eventIds.asList() }.toSet()
        // The order follows the core's history, not the groups, and ids no longer in the history
        // are dropped.
        return Instance.Calls.getHistory().filter { it.eventId in ids }
    }

    @JvmStatic
    fun hasRecordingProtected(events: Collection<CallEvent>): Boolean = events.any { it.isRecordingProtected }

    @JvmStatic
    fun hasRecordingProtectedInHistory(): Boolean = hasRecordingProtected(Instance.Calls.getHistory().asList())

    /** A call as the history tells it: its kind, its time (the date unless today) and any recording. */
    @JvmStatic
    fun describeCall(context: Context, incoming: Boolean, missed: Boolean, recorded: Boolean, timestamp: Long): String {
        // Missed wins over incoming, so a missed call never reads as incoming.
        val kind = when {
            missed -> R.string.history_call_missed
            incoming -> R.string.history_call_incoming
            else -> R.string.history_call_outgoing
        }
        // Gives only the time for a timestamp from today, otherwise only the date, both in the
        // locale's short format.
        val time = DateUtils.formatSameDayTime(timestamp, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
        val text = context.getString(kind) + " · " + time
        // Reads kind · time, with · and the recorded label added only for recorded calls.
        return if (recorded) text + " · " + context.getString(R.string.history_call_recorded) else text
    }
}
