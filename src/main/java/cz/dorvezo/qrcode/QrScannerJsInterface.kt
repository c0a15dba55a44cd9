/*
 * Lets JavaScript in a web page open a camera QR scanner and hands the scanned strings to
 * resultCallback. Construction adds the object as a lifecycle observer. onCreate then registers
 * the object, as its own result contract, with the activity result registry and keeps the
 * launcher. openQrScanner uses that launcher once camera permission is granted. Before onCreate,
 * or for an owner that is neither a ComponentActivity nor a Fragment, the launcher stays null and
 * scan requests do nothing.
 */
package cz.dorvezo.qrcode

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cz.dorvezo.libsoftphone.permission.Permission

class QrScannerJsInterface(
    lifecycleOwner: LifecycleOwner,
    private val resultCallback: ActivityResultCallback<Collection<String>>
) : ActivityResultContract<Void?, Collection<String>>(), DefaultLifecycleObserver {
    /**
     * Null until onCreate registers the contract, so calls through it are null-safe.
     */
    private var qrScannerLauncher: ActivityResultLauncher<Void?>? = null

    companion object {
        const val name = "softphoneJsInterface"
    }

    /**
     * Launches only on a granted CAMERA status; a denied request ends silently.
     */
    @JavascriptInterface
    fun openQrScanner() {
        Permission.fromStrings("android.permission.CAMERA").request(object : Permission.OnResult {
            override fun onPermission(permission: String, status: Permission.Status) {
                if (status.isGranted) {
                    qrScannerLauncher?.launch(null)
                }
            }
        })
    }

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        val activityResultRegistry = when (owner) {
            is ComponentActivity -> owner.activityResultRegistry
            is Fragment -> owner.requireActivity().activityResultRegistry
            else -> null
        } ?: return
        // Registered under this object's string form as the key, with owner as the lifecycle that
        // scopes the registration.
        qrScannerLauncher =
            activityResultRegistry.register(toString(), owner, this, resultCallback)
    }

    override fun createIntent(context: Context, input: Void?): Intent {
        return Intent(context, QRCodeActivity::class.java)
    }

    /**
     * resultCode is ignored, so a cancelled scan or a missing "qrcode" extra yields an empty list
     * rather than null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Collection<String> {
        return mutableListOf<String>().apply {
            intent?.getStringArrayListExtra("qrcode")?.let { addAll(it) }
        }
    }
}
