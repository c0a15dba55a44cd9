/*
 * Defines what each calendar source must offer: callback queries for calendars and events, access
 * and UI checks, intents that open a date or an event, and scheduling hooks. The suspend query
 * overloads are built on the callback versions, so an implementation only supplies the callbacks.
 * Each callback must run exactly once per query: a second resume throws IllegalStateException, and
 * a missing one leaves the caller suspended forever.
 */
package cz.dorvezo.softphone.chime.calendar.providers

import android.content.Intent
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.util.InternalLiveData
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface CalendarProviderInterface {
    fun release()
    fun queryCalendars(
        selection: String?,
        args: Array<String>?,
        callback: (List<ChimeCalendar>) -> Unit
    )

    suspend fun queryCalendars(
        selection: String?,
        args: Array<String>?
    ): List<ChimeCalendar> {
        return suspendCoroutine { continuation ->
            queryCalendars(selection, args) { calendars ->
                continuation.resume(calendars)
            }
        }
    }

    fun queryEvents(
        selection: String?,
        args: Array<String>?,
        callback: (List<ChimeCalendarEvent>) -> Unit
    )

    suspend fun queryEvents(
        selection: String?,
        args: Array<String>?
    ): List<ChimeCalendarEvent> {
        return suspendCoroutine { continuation ->
            queryEvents(selection, args) { list ->
                continuation.resume(list)
            }
        }
    }

    val calendarsStateInfo: InternalLiveData<CalendarsStateInfo>?

    fun hasAccess(): Boolean
    fun hasUI(): Boolean
    fun getCalendarIntent(date: Date): Intent?
    fun getEventIntent(event: ChimeCalendarEvent): Intent?
    fun onEventScheduled(callback: (ChimeCalendarEvent?) -> Unit)
    fun onScheduleEvent(event: ChimeCalendarEvent)
    val calendarType: CalendarType
}
