package cz.dorvezo.softphone.chime.calendar.data

import cz.dorvezo.ali.JNI

/**
 * The outcome of an external calendar's sync: how many events changed and the ids of the recent
 * ones.
 */
@JNI
class CalendarEventsUpdate @JNI constructor(
    @JNI val isSuccess: Boolean,
    @JNI val totalCount: Int,
    @JNI val recentIds: Array<String>,
)
