/*
 * Merges a batch of change notifications for history events and streams into one. The aggregator
 * combines each batch by walking it from newest to oldest. If any entry reports "many", the newest
 * such entry is returned as is. Otherwise the entry IDs and keys are deduplicated, and each one is
 * placed where it last occurred.
 */
package cz.dorvezo.softphone.event

import cz.dorvezo.event.BatchEventAggregator
import cz.dorvezo.libsoftphone.event.history.ChangedEvents
import cz.dorvezo.libsoftphone.event.history.ChangedStreams
import cz.dorvezo.softphone.event.entity.ChangedEventsStreams

class ChangedEventsStreamsAggregator : BatchEventAggregator<ChangedEventsStreams, ChangedEventsStreams>() {

    /**
     * The aggregator never holds back a batch, so isReady() always returns true.
     */
    private val isReady = true

    override fun aggregate(eventList: Collection<ChangedEventsStreams>): ChangedEventsStreams {
        return ChangedEventsStreams(
            events = aggregateEvents(eventList.toList()),
            streams = aggregateStreams(eventList.toList())
        )
    }

    override fun isReady(): Boolean {
        return isReady
    }

    /**
     * If no entry is "many", every entry's streamKeys and streamKeyChanges must be non-null, or
     * the !! throws. An empty list gives empty keys, an empty map and many = false.
     */
    private fun aggregateStreams(eventList: List<ChangedEventsStreams>): ChangedStreams {

        val result = ChangedStreams()

        val streams = mutableSetOf<String>()

        for (changedEventsStreams in eventList.reversed()) {
            if (changedEventsStreams.streams.many) {
                return changedEventsStreams.streams
            } else {
                // The set keeps insertion order, so walking newest-first keeps each key at its
                // latest position. For example, batches [a,b] then [b,c] add c,b and then a,
                // giving {c,b,a}.
                streams.addAll(changedEventsStreams.streams.streamKeys!!.reversed())
            }
        }

        // Reversing restores oldest-to-newest order, so {c,b,a} becomes [a,b,c].
        result.streamKeys = streams.reversed().toTypedArray()
        // The maps are merged in list order, so a later batch's change for the same key replaces
        // an earlier one.
        result.streamKeyChanges = eventList.fold<ChangedEventsStreams, Map<String, String>>(HashMap()) { acc, event ->
            acc + event.streams.streamKeyChanges!!
        }
        result.many = false


        return result

    }

    private fun aggregateEvents(eventList: List<ChangedEventsStreams>): ChangedEvents {

        val result = ChangedEvents()

        val eventIds = mutableSetOf<Long>()

        // The walk goes newest-first for the same reason as in aggregateStreams, so [1,2] then
        // [2,3] yields [1,2,3].
        for (changedEventsStreams in eventList.reversed()) {
            if (changedEventsStreams.events.many) {
                return changedEventsStreams.events
            } else {
                eventIds.addAll(changedEventsStreams.events.eventIds.reversed())
            }
        }

        result.eventIds = eventIds.reversed().toLongArray()
        result.many = false


        return result

    }

}
