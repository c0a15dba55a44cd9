/*
 * Adapts two lambdas into a MeetingHandlerCallback for a recording download, passing progress
 * reports and the final status straight to their matching function.
 */
package cz.dorvezo.softphone.chime.handler

import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback

class DownloadRecordingCallback(
    private val onComplete: (info: StatusInfo) -> Unit, private val onProgress: (progress: Long, total: Long) -> Unit,
) : MeetingHandlerCallback {
    override fun onDownloadComplete(info: StatusInfo) {
        onComplete.invoke(info)
    }

    /**
     * Both counts are forwarded as given, with no ratio or range check here.
     */
    override fun onDownloadProgress(progress: Long, total: Long) {
        onProgress.invoke(progress, total)
    }
}
