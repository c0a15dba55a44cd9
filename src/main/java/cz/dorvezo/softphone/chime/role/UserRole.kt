package cz.dorvezo.softphone.chime.role

import cz.dorvezo.ali.JNI

/**
 * One's role in a meeting room.
 */
@JNI
enum class UserRole {
    /**
     * Matched exhaustively in the participants list, so a new role needs a case there.
     */
    OWNER,
    MODERATOR,
    ATTENDEE,
}
