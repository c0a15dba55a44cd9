package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * A page of one of the meeting service's lists: its number, counted from 0, and the number of
 * pages.
 */
data class PageInfo @JNI constructor(val number: Long, val totalPages: Long)
