/*
 * Lists recording statuses; the display text comes from native displayName.
 */
package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

enum class RecordingStatus {
    NotFound,
    Starting,
    Running,
    Unknown;

    @JNI
    external fun displayName(): String
}
