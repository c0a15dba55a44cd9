package cz.dorvezo.softphone.chime.calendar.providers

import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ProviderState

/**
 * The state of each calendar provider, as its provider reports it.
 */
class CalendarsStateInfo {
    val internal: MutableMap<CalendarType, ProviderState> = mutableMapOf()

    val isAnySync: Boolean
        get() = internal.values.any { it == ProviderState.Sync }

    val isAllAvailable: Boolean
        get() = internal.values.all { it == ProviderState.Available }
}
