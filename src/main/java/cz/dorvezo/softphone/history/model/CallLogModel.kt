package cz.dorvezo.softphone.history.model

import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.RemoteUser
import cz.dorvezo.libsoftphone.event.StreamParty
import cz.dorvezo.softphone.history.data.EventHistoryFilter

/**
 * The rows of the history list: the calls that pass the filter and the query, newest first, with
 * consecutive calls with the same party joined in one group.
 */
class CallLogModel {
    var groups: List<CallLogGroup> = emptyList()
        private set

    val count: Int get() = groups.size

    fun getGroup(position: Int): CallLogGroup = groups[position]

    fun getStreamParty(position: Int): StreamParty = StreamParty().apply {
        displayName = groups[position].displayName
        setCurrentTransportUri(groups[position].uri)
    }

    fun getLastDialAccount(position: Int): String? = groups[position].accountId

    fun getRemoteUserAtPosition(position: Int): RemoteUser =
        groups[position].let { RemoteUser(it.uri, it.displayName) }

    /** A missed call the user has not seen at the top of the list yet. */
    fun isNew(position: Int): Boolean = groups[position].let { it.missed && it.timestamp > lastSeenTimestamp }

    /**
     * Builds the rows from the history (newest first); the query narrows it to the calls whose
     * party's name or uri holds it.
     */
    fun load(history: Array<CallEvent>, filter: EventHistoryFilter, query: String) {
        val runs = mutableListOf<MutableList<CallEvent>>()
        for (event in history) {
            val party = event.remoteUser
            // An empty query matches every uri, so only the filter applies, and matching ignores
            // case.
            if (!filter.matches(event) || !(party.uri.contains(query, true) || party.displayName?.contains(query, true) == true)) {
                continue
            }
            val run = runs.lastOrNull()
            // Only consecutive calls are joined: A, A, B, A gives three groups. A filtered-out
            // call between two calls with A does not split them.
            if (run != null && run[0].remoteUser.uri == party.uri) run.add(event) else runs.add(mutableListOf(event))
        }
        // Every run holds at least one call, so CallLogGroup.of never gets an empty list.
        groups = runs.map { CallLogGroup.of(it) }
    }

    /**
     * Shared by all models; at 0, every missed call counts as new.
     */
    companion object {
        /** The newest call the user saw at the top of the list when leaving it. */
        var lastSeenTimestamp = 0L
    }
}
