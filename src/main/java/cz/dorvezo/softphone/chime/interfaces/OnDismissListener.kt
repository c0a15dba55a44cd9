package cz.dorvezo.softphone.chime.interfaces

/** A sheet or dialog over the meeting was dismissed. */
interface OnDismissListener {
    /**
     * Takes no arguments, so the listener cannot tell which sheet was dismissed.
     */
    fun onDismiss()
}
