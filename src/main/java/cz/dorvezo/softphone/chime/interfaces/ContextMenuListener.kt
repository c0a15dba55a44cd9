package cz.dorvezo.softphone.chime.interfaces

/** The moderator's actions on an attendee, from a tile's context menu. */
interface ContextMenuListener {
    /**
     * Each action names the attendee by id. Calling onPinAttendeeClicked without pin unpins,
     * because pin defaults to false.
     */
    fun onMuteMicClicked(attendeeId: String)
    fun onDisableCameraClicked(attendeeId: String)
    fun onAssignModeratorClicked(attendeeId: String)
    fun onUnAssignModeratorClicked(attendeeId: String)
    fun onKickUserClicked(attendeeId: String)

    /** Pins the attendee's tile, or with pin false unpins it. */
    fun onPinAttendeeClicked(attendeeId: String, pin: Boolean = false)
}
