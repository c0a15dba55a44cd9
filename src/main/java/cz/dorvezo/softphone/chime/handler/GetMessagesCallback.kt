/*
 * Turns a message-page result from the meeting handler into calls on two supplied lambdas, handing
 * the notBefore and recent values captured at construction to the success lambda so the receiver
 * can match the page to its request.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class GetMessagesCallback(
    private val success: (Array<ChimeChatMessage>, String, String?, Boolean) -> Unit,
    private val notBefore: String?,
    private val recent: Boolean,
    private val error: (StatusInfo) -> Unit
) : MeetingHandlerCallback {
    // Passes the page back together with the original request parameters, or reports the failure.
    override fun onGetMessages(
        messages: Array<ChimeChatMessage>, pageStart: String, info: StatusInfo
    ) {
        if (info.success) {
            success(messages, pageStart, notBefore, recent)
        } else {
            // On failure the messages and pageStart are dropped, and only the StatusInfo reaches
            // the error lambda.
            error(info)
        }
    }
}
