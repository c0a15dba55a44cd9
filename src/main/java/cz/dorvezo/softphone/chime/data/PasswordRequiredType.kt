package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * Whether joining a meeting room asks for its password.
 */
@JNI
enum class PasswordRequiredType {
    /**
     * ChimeMeetingRoom parcels this by name, so renaming a constant breaks reading.
     */
    NotRequired,
    Required,
}
