package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.softphone.chime.data.StatusInfo

/**
 * A failed room update with its status: shows the request's error string, or the service's
 * message when it has none (-1), and hands the status to the request's error handler.
 */
class UpdateMeetingErrorCallback(val request: UpdateMeetingCallback, val info: StatusInfo) {
    /**
     * The status passed here, not the stored one, is shown and forwarded.
     */
    operator fun invoke(info: StatusInfo) {
        // -1 means no request string, so the service's message is shown.
        AndroidUtil.toast(true, if (request.errorResId != -1) AndroidUtil.getString(request.errorResId) else info.message)
        request.error(info)
    }
}
