package cz.dorvezo.softphone.chime.data

/** The attendee who has the meeting's audio focus (the active speaker) and who had it before. */
data class AudioFocusInfo(val focusedId: String?, val previousFocusedId: String?)
