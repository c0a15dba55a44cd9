package cz.dorvezo.softphone.chime.interfaces

/** Back or cancel; returns true when it was consumed. */
interface OnCancelListener {
    /**
     * False means the caller handles back itself.
     */
    fun onCancelClicked(): Boolean
}
