/*
 * Gathers device info, the SIP log and the logcat log off the main thread and publishes them to a
 * view through LiveData. A loading flag stops loads, refreshes and shares from overlapping.
 * loadLogs runs collection in the owner's lifecycle scope, refreshLogs clears the device log and
 * then reloads, and shareLogs passes the last published list to shareDeviceLog.
 */
package cz.dorvezo.forms.activity.mvxview

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.ali.Log
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.util.LogData
import cz.dorvezo.util.clearDeviceLog
import cz.dorvezo.util.collectDeviceInfo
import cz.dorvezo.util.collectLogCatLog
import cz.dorvezo.util.collectSipLog
import cz.dorvezo.util.shareDeviceLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SipLogPresenter(owner: LifecycleOwner) :
    BaseObservablePresenterMvx<SipLogPresenter.Listener>(owner) {

    interface Listener {
    }

    /**
     * Work launched here is cancelled when the owner's lifecycle is destroyed.
     */
    private val loadingScope = owner.lifecycleScope

    private val _logs = MutableLiveData<List<LogData>>(emptyList())
    val logs: LiveData<List<LogData>> get() = _logs

    private val _loadingProgress = MutableLiveData(false)
    val loadingProgress: LiveData<Boolean> get() = _loadingProgress

    fun loadLogs() {
        // A load already in progress makes repeated calls no-ops.
        if(_loadingProgress.value == true) return
        _loadingProgress.value = true

        loadingScope.launch {
            val uniqueId = Instance.System.getUniqueId()
            val logs = withContext(Dispatchers.Default) {
                // all three collectors run in parallel, results are awaited in order
                val processes = mutableSetOf(
                    async { collectDeviceInfo(uniqueId) },
                    async { collectSipLog() },
                    async { collectLogCatLog() },
                )
                // The set keeps insertion order, so the list is always device info, SIP log,
                // logcat.
                processes.map { it.await() }
            }
            // This runs back on the lifecycle scope's main dispatcher, which setting LiveData
            // value requires.
            _loadingProgress.value = false
            _logs.value = logs
        }
    }

    fun refreshLogs() {
        if(_loadingProgress.value == true) return
        clearDeviceLog()
        loadLogs()
    }

    fun shareLogs(activity: Activity): Boolean {
        if(_loadingProgress.value == true) return false
        // The list starts empty, so the non-null assertion holds, and sharing before any load
        // passes an empty list.
        return shareDeviceLog(_logs.value!!, activity)
    }

    companion object {
        private val LOG = Log(SipLogPresenter::class.java)
    }
}
