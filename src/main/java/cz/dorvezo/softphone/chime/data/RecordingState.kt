/*
 * Lists recording states; the display text comes from native displayName.
 */
package cz.dorvezo.softphone.chime.data

enum class RecordingState {
    Available,
    Starting,
    Started,
    Processing,
    Error,
    Unknown;

    external fun displayName(): String
}
