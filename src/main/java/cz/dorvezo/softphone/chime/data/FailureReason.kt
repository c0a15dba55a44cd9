package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI

/**
 * Why a meeting service call failed; the native core returns it by name.
 */
@JNI
enum class FailureReason {
    /**
     * Constants are matched by name, so renaming one breaks that lookup.
     */
    None,
    NotFound,
    ModeratorNotPresent,
}
