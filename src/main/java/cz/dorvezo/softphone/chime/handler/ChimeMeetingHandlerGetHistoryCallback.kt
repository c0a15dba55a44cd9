/*
 * Turns one meeting-handler callback into a single lambda: only the join-attempt history result is
 * forwarded, and the attempts, paging info and status reach the lambda unchanged.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class ChimeMeetingHandlerGetHistoryCallback(
        private val function: (Array<ChimeMeetingAttempt>, PageInfo, StatusInfo) -> Unit
) : MeetingHandlerCallback {
    override fun onGetJoinAttempts(joinAttempts: Array<out ChimeMeetingAttempt>, pageInfo: PageInfo, info: StatusInfo) {
       // The cast only changes the static element type, so the lambda gets the same array
       // instance, not a copy.
       function(joinAttempts as Array<ChimeMeetingAttempt>, pageInfo, info)
    }
}
