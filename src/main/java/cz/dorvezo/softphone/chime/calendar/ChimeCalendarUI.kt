package cz.dorvezo.softphone.chime.calendar

import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import java.util.Date

/**
 * The calendar apps' own screens: schedule an event, show one, show a day.
 */
interface ChimeCalendarUI {
    fun scheduleEvent(event: ChimeCalendarEvent, callback: (ChimeCalendarEvent?) -> Unit)
    fun openEvent(event: ChimeCalendarEvent)
    fun openCalendar(account: String, date: Date)
    fun isUIAvailable(calendarType: CalendarType): Boolean
}
