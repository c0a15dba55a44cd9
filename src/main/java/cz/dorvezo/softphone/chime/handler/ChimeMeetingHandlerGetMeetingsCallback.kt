/*
 * Turns the meetings-list callback into a single lambda and adds the personal room fixed at
 * construction. Every onGetMeetings call passes that same room next to the returned rooms, paging
 * info and status.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class ChimeMeetingHandlerGetMeetingsCallback(
        private val function: (Array<ChimeMeetingRoom>, ChimeMeetingRoom, PageInfo, StatusInfo) -> Unit,
        private val personalRoom: ChimeMeetingRoom
) : MeetingHandlerCallback {

    override fun onGetMeetings(rooms: Array<out ChimeMeetingRoom>, pageInfo: PageInfo, info: StatusInfo) {
        // The cast re-types the incoming array without copying it, so the lambda sees the array
        // the caller passed in.
        function(rooms as Array<ChimeMeetingRoom>, personalRoom, pageInfo, info)
    }
}
