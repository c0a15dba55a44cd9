/*
 * Wraps a two-argument lambda as a MeetingHandlerCallback that receives the results of saving
 * messages.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class SaveMessageOnBackendCallback(private val function: (String, StatusInfo) -> Unit) : MeetingHandlerCallback
{
    override fun onMessageSaveResult(messageId: String, info: StatusInfo)
    {
        // Passes the message id and status on unchanged, in that order.
        function.invoke(messageId, info)
    }
}
