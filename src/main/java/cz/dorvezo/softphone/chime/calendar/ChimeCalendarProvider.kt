package cz.dorvezo.softphone.chime.calendar

import androidx.lifecycle.LiveData
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.calendar.providers.CalendarsStateInfo
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The user's calendars across every provider: sign-in state, calendars and their events.
 */
interface ChimeCalendarProvider {
    fun getCalendarsInfo(): LiveData<CalendarsStateInfo>
    fun signInCalendar(type: CalendarType)
    fun signOutCalendar(type: CalendarType)
    fun isSignedIn(type: CalendarType): Boolean

    fun getEventsWithinDates(
        ownerAccount: String?,
        dateStart: Date,
        dateEnd: Date,
        callback: (List<ChimeCalendarEvent>) -> Unit
    )

    fun getCurrentlyRunningEvents(ownerAccount: String?, callback: (List<ChimeCalendarEvent>) -> Unit)
    fun getOverlapEvents(dateStart: Date, dateEnd: Date, callback: (List<ChimeCalendarEvent>) -> Unit)

    fun getCloseTogetherEvents(
        dateStart: Date,
        dateEnd: Date,
        toleranceMillis: Long,
        callback: (List<ChimeCalendarEvent>) -> Unit
    )

    fun getUserCalendars(callback: (List<ChimeCalendar>) -> Unit)

    suspend fun getUserCalendars(): List<ChimeCalendar> =
        suspendCoroutine { continuation -> getUserCalendars { continuation.resume(it) } }

    fun findCalendar(account: String, callback: (ChimeCalendar?) -> Unit)

    suspend fun findCalendar(account: String): ChimeCalendar? =
        suspendCoroutine { continuation -> findCalendar(account) { continuation.resume(it) } }

    fun getUIInterface(): ChimeCalendarUI
}
