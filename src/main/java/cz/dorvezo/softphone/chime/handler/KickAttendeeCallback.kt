/*
 * Wraps a lambda as a MeetingHandlerCallback so that kick-attendee results reach it.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class KickAttendeeCallback(private val function: (StatusInfo) -> Unit) : MeetingHandlerCallback
{
    override fun onKickAttendee(info: StatusInfo)
    {
        // The status is passed on unchanged.
        function.invoke(info)
    }
}
