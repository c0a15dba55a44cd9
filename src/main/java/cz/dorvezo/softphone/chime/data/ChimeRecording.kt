package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * A recording of a meeting that the meeting service keeps: the meeting's name, when it was made
 * (ms since the epoch) and its state.
 */
@JNI
data class ChimeRecording @JNI constructor(
    val id: String,
    val name: String,
    val date: Long,
    val state: RecordingState,
)
