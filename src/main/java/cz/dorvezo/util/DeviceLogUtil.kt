/*
 * Gathers diagnostic text into titled LogData pages: app and device details, the SIP library log,
 * and the tail of the system logcat. It then shares, uploads or saves that text. The collectors
 * are marked for worker threads. shareDeviceLog runs on the main thread, joins the pages with
 * SEPARATOR, caches the result as sip.txt and opens a share chooser. The chooser's extra entries
 * start ShareSipLogActivity with the cached URI. uploadDeviceLog and saveDeviceLog take such a
 * saved log URI. clearDeviceLog empties both the logcat buffer and the SIP log.
 */
package cz.dorvezo.util

import android.app.Activity
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.annotation.WorkerThread
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.content.GuiContext
import cz.dorvezo.forms.activity.ShareSipLogActivity
import cz.dorvezo.gui.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.SDK
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager
import cz.dorvezo.libsoftphone.internal.MediaType
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * With -d, logcat dumps the current buffer and exits, so reading its output reaches end of stream.
 * threadtime adds time, pid and tid to each line.
 */
private const val LOGCAT_COMMAND = "/system/bin/logcat -d -v threadtime"
const val UPLOAD_LOG_URL = "https://logs.example/upload"
/**
 * Only the newest lines up to this count are kept in the logcat page.
 */
private const val LOGCAT_MAX_LINES = 4096

//region Data collection & background jobs
@WorkerThread
fun collectDeviceInfo(uuid: String): LogData {
    // Stays null if the lookup fails, and the version code is then reported as 0.
    var packageInfo: PackageInfo? = null
    val packageManager = AndroidUtil.getApplication().packageManager
    val packageName = AndroidUtil.getApplication().packageName
    try {
        packageInfo = packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        LOG.warning("Cannot find my own package: %s", e)
    }

    // Argument order must match the placeholders in device_log_pattern. The debug marker is an
    // empty string on non-debug builds.
    val deviceInformation = AndroidUtil.getString(R.string.device_log_pattern,
            packageName,
            AndroidUtil.getApplicationVersion(),
            packageInfo?.versionCode ?: 0,
            Instance.library,
            SDK.cpuVersion,
            SDK.build,
            if (SDK.debug) "(debug)" else "",
            Build.MODEL,
            Build.BRAND,
            Build.DEVICE,
            uuid,
            Build.FINGERPRINT,
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT)
    return LogData(AndroidUtil.getString(R.string.sip_log_tab_device), deviceInformation)
}

@WorkerThread
@NonNull
fun collectSipLog(): LogData {
    var sipLog = Instance.Log.get()
    // An empty SIP log is replaced by a placeholder message, so the page is never blank.
    if (sipLog.isEmpty()) {
        sipLog = AndroidUtil.getString(R.string.empty_log, AndroidUtil.getString(R.string.sip))
    }
    return LogData(AndroidUtil.getString(R.string.sip_log_tab_sip), sipLog)
}

@WorkerThread
fun collectLogCatLog(): LogData {
    val logcatOutput = StringBuilder()
    var logText: String
    try {
        val process = Runtime.getRuntime().exec(LOGCAT_COMMAND)
        // All output is read into memory first, and the trimming below happens afterwards.
        var lines = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLines() }
        process.destroy()
        if (lines.size > LOGCAT_MAX_LINES) {
            // Keeps the tail: 5000 lines give subList(904, 5000), which is the newest 4096.
            lines = lines.subList(lines.size - LOGCAT_MAX_LINES, lines.size)
        }
        // Lines are joined with newlines, with no trailing newline.
        lines.forEachIndexed { i, line ->
            if (i != 0) {
                logcatOutput.append("\n")
            }
            logcatOutput.append(line)
        }
        logText = logcatOutput.toString()
        if (logText.isEmpty()) {
            logText = AndroidUtil.getString(R.string.empty_log, AndroidUtil.getString(R.string.logcat))
        }
    } catch (e: Exception) {
        // Any failure becomes the page text instead of propagating. e.message may be null here.
        logText = AndroidUtil.getString(R.string.error_pattern, e.message)
        LOG.warning("Error while collection logcat logs: %s", e.message)
    }
    return LogData(AndroidUtil.getString(R.string.sip_log_tab_android), logText)
}

fun clearDeviceLog() {
    try {
        // exec does not wait for logcat to finish. An IOException is only logged, and the SIP log
        // is cleared either way.
        Runtime.getRuntime().exec("/system/bin/logcat -c")
    } catch (e: IOException) {
        LOG.error("Failed to clear logcat: %s", e.message)
    }
    Instance.Log.clear()
}
//endregion

//region Device log processing
/**
 * Shows share intent with provided log content
 *
 * @param logData log pages
 * @return true if log is shared
 */
@MainThread
fun shareDeviceLog(logData: List<LogData>, activity: Activity): Boolean {
    // Only page data is merged, and titles are dropped.
    val logContents = logData.map { it.data }
    val mergedLog = logContents.joinToString(separator = SEPARATOR)
    // The result is empty only for no pages, or for a single page with empty data. Two or more
    // pages always contain at least one SEPARATOR.
    if (mergedLog.isEmpty()) {
        return false // Do not share if there is nothing to share
    }
    // Returns false if caching fails, so no chooser is shown.
    val uri = FileStorageManager.get().saveToCache(mergedLog.toByteArray(), "sip.txt") ?: return false
    var sendToDorvezoIntent: Intent? = null
    // The labelled "send to" entry is offered only when showDorvezo is set; otherwise only the
    // save entry is passed as an extra choice.
    if (GuiContext.instance().showDorvezo.get()) {
        val intent = Intent(activity, ShareSipLogActivity::class.java)
        intent.putExtra(ShareSipLogActivity.ACTION_STATE, ShareSipLogActivity.SEND_LOG_TO_DORVEZO)
        intent.putExtra(ShareSipLogActivity.SIP_LOG_URI, uri.toString())
        sendToDorvezoIntent = LabeledIntent(intent, AndroidUtil.getApplication().packageName, AndroidUtil.getString(R.string.send_to_dorvezo), AndroidUtil.getApplicationContext().applicationInfo.icon)
    }
    // The save entry is always offered.
    val intent = Intent(activity, ShareSipLogActivity::class.java)
    intent.putExtra(ShareSipLogActivity.ACTION_STATE, ShareSipLogActivity.SAVE_SIP_LOG)
    intent.putExtra(ShareSipLogActivity.SIP_LOG_URI, uri.toString())
    val saveLogIntent = LabeledIntent(intent, AndroidUtil.getApplication().packageName, AndroidUtil.getString(R.string.save_dot), AndroidUtil.getApplicationContext().applicationInfo.icon)

    Util.shareFile(activity,
            uri,
            AndroidUtil.getString(R.string.sip_log_share),
            MIME_TYPE,
            SUBJECT,
            arrayOf(GuiContext.instance().supportEmail.get()),
            sendToDorvezoIntent?.let { arrayOf(it, saveLogIntent) } ?: arrayOf(saveLogIntent))
    return true
}

/**
 * Uploads device log to online storage
 *
 * @param uri         saved device log
 * @param description the description of log format
 * @param userAgent   user agent used for log upload
 */
@WorkerThread
fun uploadDeviceLog(uri: Uri, description: String, userAgent: String): Int {
    // Returns the HTTP status code. Any exception, including a missing log stream or a bad upload
    // URL, is reported as 400.
    var result: Int
    var urlConnection: HttpURLConnection? = null
    try {
        // Reads the whole log into memory before connecting.
        val data = preparePostData(uri, description)
        val connection = URL(GuiContext.instance().uploadLogUrl.get()).openConnection() as HttpURLConnection
        // Assigned as soon as it is opened, so finally disconnects it whichever step throws.
        urlConnection = connection
        connection.run {
            requestMethod = "POST"
            setRequestProperty("Content-Type", MIME_TYPE)
            setRequestProperty("User-Agent", userAgent)
            doOutput = true
            instanceFollowRedirects = true
            // The exact byte count lets the body be streamed without buffering.
            setFixedLengthStreamingMode(data.size)
            outputStream.write(data)
        }
        // Reading responseCode completes the request.
        result = connection.responseCode
        LOG.info("Post result: %d", result)
    } catch (e: Exception) {
        result = HttpURLConnection.HTTP_BAD_REQUEST
    } finally {
        urlConnection?.disconnect()
    }
    return result
}

/**
 * Saves device log to a desired destination
 *
 * @param uri      saved device log
 * @param fileName the name of log file
 * @return path to the destination directory, or null if saving failed
 */
fun saveDeviceLog(uri: Uri, fileName: String): String? {
    // An empty name is replaced by a timestamped default.
    val name = fileName.ifEmpty { generateDeviceLogDefaultFileName() }
    // Returns null if save fails. Otherwise it returns the storage directory path, looked up with
    // the same leading argument passed to save.
    return when (FileStorageManager.get().save(uri, name, 7, 0)) {
        null -> null
        else -> FileStorageManager.get().getStorageDirectory(7, MediaType.APPLICATION, 0)
    }
}

/**
 * Generated filename for device log that is saved by user
 */
fun generateDeviceLogDefaultFileName(): String {
    // Uses 24-hour HH, so names sort by time. The result is the timestamp followed by _sip.txt.
    return "%s_sip.txt".format(DateFormat.format("yyyy-MM-dd-HH-mm-ss", Date()))
}

private fun preparePostData(uri: Uri, description: String): ByteArray {
    // The body is the description, a space, SEPARATOR, then the raw file bytes. The !! throws if
    // no stream is returned, and uploadDeviceLog catches that.
    return FileStorageManager.get().getInputStream(uri)!!.use {
        "$description $SEPARATOR".toByteArray() + it.readBytes()
    }
}
//endregion

private val LOG = Log("DeviceLogUtil")
private const val SUBJECT = "SIP Log"
private const val MIME_TYPE = "text/plain"
/**
 * Used both between shared pages and after the upload description.
 */
private const val SEPARATOR = "\n------------------------------------------------------------\n"
