package cz.dorvezo.softphone.chime.calendar.data

import cz.dorvezo.ali.JNI

/**
 * The calendars the app can read and schedule into. The native core names a provider by the
 * constant's name.
 */
@JNI
enum class CalendarType {
    GOOGLE,
    OFFICE_365;

    companion object {
        fun from(provider: String): CalendarType? = values().firstOrNull { it.name == provider }
    }
}
