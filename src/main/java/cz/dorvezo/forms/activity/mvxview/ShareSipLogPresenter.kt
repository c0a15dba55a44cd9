/*
 * Shares a device log by uploading it or saving it to a file, and reports progress and outcome
 * through one LiveData state. postLog and saveLog do nothing while a Progress state is current.
 * Otherwise they launch work in the owner's lifecycle scope, publish Progress, run the I/O off the
 * main thread, then publish a done or error state. saveLog first requests the storage write
 * permission and reports PermissionError if it is not granted.
 */
package cz.dorvezo.forms.activity.mvxview

import android.net.Uri

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.content.GuiContext
import cz.dorvezo.forms.activity.mvxview.ShareSipLogViewMvx.LogShareState
import cz.dorvezo.gui.R
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.util.generateDeviceLogDefaultFileName
import cz.dorvezo.util.saveDeviceLog
import cz.dorvezo.util.uploadDeviceLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareSipLogPresenter(
    owner: LifecycleOwner
) : BaseObservablePresenterMvx<ShareSipLogPresenter.Listener>(owner) {
    interface Listener

    /**
     * Coroutines launched here are cancelled when the owner is destroyed.
     */
    private val loadingScope = owner.lifecycleScope
    private val logShareState = MutableLiveData<LogShareState>()

    fun getLogShareState(): LiveData<LogShareState> = logShareState

    fun generateDefaultFileName(): String = generateDeviceLogDefaultFileName()

    fun postLog(uri: Uri, description: String) {
        if (logShareState.value is LogShareState.Progress) return

        loadingScope.launch {
            logShareState.value =
                LogShareState.Progress(AndroidUtil.getString(R.string.post_log_sending))
            val guiContext = GuiContext.instance()
            // The user agent comes from the GuiContext singleton, and the result replaces the
            // Progress state.
            logShareState.value = postLogInternal(uri, description, guiContext.userAgent)
        }
    }

    private suspend fun postLogInternal(
        uri: Uri,
        description: String,
        userAgent: String
    ): LogShareState = withContext(Dispatchers.IO) {
        val httpCode = uploadDeviceLog(uri, description, userAgent)
        // Only HTTP 200 counts as success, so any other code, including another 2xx, gives
        // PostError.
        if (httpCode == 200) LogShareState.PostDone else LogShareState.PostError
    }

    fun saveLog(uri: Uri, fileName: String) {
        if (logShareState.value is LogShareState.Progress) return

        // Only Granted goes on to save, and any other status publishes PermissionError with the
        // requested file name.
        Permission.fromStrings("android.permission.WRITE_EXTERNAL_STORAGE").request { _, status ->
            if (status == Permission.Status.Granted) {
                saveLogInternal(uri, fileName)
            } else {
                logShareState.value = LogShareState.PermissionError(fileName)
            }
        }
    }

    private fun saveLogInternal(uri: Uri, fileName: String) {
        loadingScope.launch {
            logShareState.value =
                LogShareState.Progress(AndroidUtil.getString(R.string.save_dot))
            // A null path becomes SaveError with the requested name, so a failed save of "log.zip"
            // yields SaveError("log.zip").
            logShareState.value = withContext(Dispatchers.Default) {
                val filePath = saveDeviceLog(uri, fileName)
                if (filePath != null) {
                    return@withContext LogShareState.SaveDone(filePath)
                }
                LogShareState.SaveError(fileName)
            }
        }
    }
}
