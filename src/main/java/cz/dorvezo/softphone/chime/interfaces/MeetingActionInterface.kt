package cz.dorvezo.softphone.chime.interfaces

import cz.dorvezo.softphone.chime.data.FieldChange

/**
 * What the meetings tab's screens ask of the tab.
 */
interface MeetingActionInterface {
    /**
     * The same id, version and changes that ChimeMeetingHandler.updateAccount takes.
     */
    fun onAccountUpdateRequest(id: String, version: Long, changes: List<FieldChange>)
    fun onCancelClicked()
}
