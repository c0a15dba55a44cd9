package cz.dorvezo.softphone.chime.utils

/** How the meeting screen lays out the attendees: a grid of all, or a featured speaker. */
enum class ViewType { GALLERY_VIEW, SPEAKER_VIEW }
