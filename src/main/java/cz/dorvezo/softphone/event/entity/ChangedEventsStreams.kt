/*
 * Pairs the changed history events with the changed streams for one batch notification.
 */
package cz.dorvezo.softphone.event.entity

import cz.dorvezo.libsoftphone.event.history.ChangedEvents
import cz.dorvezo.libsoftphone.event.history.ChangedStreams

data class ChangedEventsStreams(
    val events: ChangedEvents,
    val streams: ChangedStreams,
)
