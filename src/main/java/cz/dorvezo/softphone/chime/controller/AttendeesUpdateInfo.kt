package cz.dorvezo.softphone.chime.controller

/**
 * One change of the roster (updateType ATTENDEE) or of the video tiles (VIDEO_STATE), by attendee
 * id: who was added, removed or changed, and whose pinning changed.
 */
class AttendeesUpdateInfo(
    val updateType: Update,
    val added: Set<String> = emptySet(),
    val removed: Set<String> = emptySet(),
    val changed: Set<String> = emptySet(),
    val pinned: Set<String> = emptySet()
) {
    enum class Update { ATTENDEE, VIDEO_STATE }

    fun hasAdded() = added.isNotEmpty()

    fun hasRemoved() = removed.isNotEmpty()

    fun hasChanged() = changed.isNotEmpty()

    fun hasPinned() = pinned.isNotEmpty()

    override fun toString() = "AttendeesUpdateInfo($updateType, added=$added, removed=$removed, changed=$changed, pinned=$pinned)"
}
