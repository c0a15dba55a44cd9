/*
 * Contract between the presenter and the dialogs that share the SIP log. The listener receives the
 * user's choice: post with a description, save under a file name, or dismiss. showDialog renders
 * one LogShareState.
 */
package cz.dorvezo.forms.activity.mvxview

import android.content.Context
import cz.dorvezo.common.viewmvx.ObservableViewMvx

/**
 * The dialogs that send the SIP log to support or save it to storage, one per state.
 */
interface ShareSipLogViewMvx : ObservableViewMvx<ShareSipLogViewMvx.Listener> {

    interface Listener {
        fun onPostLogSelected(description: String)
        fun onSaveLogSelected(fileName: String)
        fun onDismiss()
    }

    /**
     * States with a field carry what their dialog shows, such as a file name or a saved file's
     * path; the others are singletons.
     */
    sealed class LogShareState {
        object Idle : LogShareState()
        object Posting : LogShareState()
        class Saving(val fileName: String) : LogShareState()
        class Progress(val title: String) : LogShareState()
        object PostDone : LogShareState()
        object PostError : LogShareState()
        class SaveDone(val filePath: String) : LogShareState()
        class SaveError(val fileName: String) : LogShareState()
        class PermissionError(val fileName: String) : LogShareState()
    }

    fun showDialog(context: Context, state: LogShareState)
}
