/*
 * Receives provider state changes and event updates for one calendar type. The @JNI overloads take
 * the provider's name and convert it with CalendarType.from. They forward to the typed overloads
 * only when the result matches this observer's calendarType, and calls for any other provider are
 * dropped without notice.
 */
package cz.dorvezo.softphone.chime.calendar.providers

import cz.dorvezo.ali.JNI
import cz.dorvezo.softphone.chime.calendar.data.CalendarEventsUpdate
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ProviderState

interface ExternalCalendarObserver {
    val calendarType: CalendarType
    fun onStateChanged(state: ProviderState)

    @JNI
    fun onStateChanged(provider: String, state: ProviderState) {
        if (this.calendarType == CalendarType.from(provider)) {
            onStateChanged(state)
        }
    }

    fun onEventsUpdated(update: CalendarEventsUpdate)

    @JNI
    fun onEventsUpdated(provider: String, update: CalendarEventsUpdate) {
        if (this.calendarType == CalendarType.from(provider)) {
            onEventsUpdated(update)
        }
    }
}
