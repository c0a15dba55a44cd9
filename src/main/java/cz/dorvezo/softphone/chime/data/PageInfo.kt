package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * Which page of a list the meeting service returned: pages are numbered from 0.
 */
@JNI
data class PageInfo @JNI constructor(
    val number: Long,
    val totalPages: Long,
)
