package cz.dorvezo.softphone.chime.calendar.data

import cz.dorvezo.ali.JNI

/**
 * A user's calendar; the provider that read it stamps its type.
 */
@JNI
data class ChimeCalendar(
    @JNI val id: String,
    @JNI val name: String,
    @JNI val ownerAccount: String,
) {
    lateinit var calendarType: CalendarType
}
