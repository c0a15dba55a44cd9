/*
 * Shows a dialog for posting or saving a SIP log whose URI arrives as an intent extra, then
 * forwards the user's choice to the presenter. The presenter's share-state LiveData drives every
 * later dialog update, while the view reports selections and dismissal back through the listener
 * callbacks.
 */
package cz.dorvezo.forms.activity

import android.net.Uri
import android.os.Bundle
import cz.dorvezo.app.Activity
import cz.dorvezo.forms.activity.mvxview.ShareSipLogPresenter
import cz.dorvezo.forms.activity.mvxview.ShareSipLogViewMvx
import cz.dorvezo.forms.activity.mvxview.ShareSipLogViewMvxImpl

class ShareSipLogActivity : Activity(),
    ShareSipLogViewMvx.Listener {

    private lateinit var presenter: ShareSipLogPresenter
    private lateinit var viewMvx: ShareSipLogViewMvx
    private lateinit var logUri: Uri

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        viewMvx = ShareSipLogViewMvxImpl()
        viewMvx.registerListener(this@ShareSipLogActivity)

        presenter = ShareSipLogPresenter(this)

        // Each state the presenter publishes redraws the dialog, so progress after posting or
        // saving appears without the activity tracking it.
        presenter.getLogShareState().observe(this) { logShareState ->
            onLogShareState(logShareState)
        }

        val sipLogUri = intent.extras?.get(SIP_LOG_URI) as String?
        val sipAction = intent.extras?.get(ACTION_STATE)

        // Without both extras there is nothing to share, so the activity closes at once and logUri
        // stays uninitialized.
        if (sipLogUri != null && sipAction != null) {
            logUri = Uri.parse(sipLogUri)

            // The action extra is matched by equality, so only 2 or 4 picks Posting or Saving;
            // other values open Idle.
            val dialogState = when (sipAction) {
                SEND_LOG_TO_DORVEZO -> ShareSipLogViewMvx.LogShareState.Posting
                SAVE_SIP_LOG -> ShareSipLogViewMvx.LogShareState.Saving(
                    presenter.generateDefaultFileName()
                )
                else -> ShareSipLogViewMvx.LogShareState.Idle
            }

            viewMvx.showDialog(this, dialogState)
        } else {
            finish()
        }
    }

    override fun onPostLogSelected(description: String) {
        if (::logUri.isInitialized) {
            presenter.postLog(logUri, description)
        }
    }

    override fun onSaveLogSelected(fileName: String) {
        if (::logUri.isInitialized) {
            presenter.saveLog(logUri, fileName)
        }
    }

    override fun onDismiss() {
        this.onBackPressed()
    }

    private fun onLogShareState(logShareState: ShareSipLogViewMvx.LogShareState) {
        viewMvx.showDialog(this, logShareState)
    }

    companion object {
        const val SIP_LOG_URI = "sip_log_uri"
        const val ACTION_STATE = "action_state"
        const val SEND_LOG_TO_DORVEZO = 2
        const val SAVE_SIP_LOG = 4
    }
}
