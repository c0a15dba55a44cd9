package cz.dorvezo.util

import android.app.Dialog
import androidx.annotation.Keep
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.app.Activity

/**
 * The request code given to the error dialog; the activity's result handler must match this value.
 */
const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

/**
 * Determines if Google Play Services are available.
 *
 * @param minApkVersion minimum required version of Google Play Services; can be null, which means that there is
 * no version check
 *
 * @return true if Google Play Services are available, otherwise false
 */
@Suppress("unused")
@Keep
fun isGooglePlayServicesAvailable(minApkVersion: Int? = null): Boolean {
    val code = getGoogleServicesAvailabilityCode(minApkVersion)
    return code == ConnectionResult.SUCCESS
}

/**
 * Returns error dialog or null to notify about Google Play Services availability state.
 *
 * @param minApkVersion minimum required version of Google Play Services; can be null, which means that there is
 * no version check; usage: getGooglePlayServicesErrorDialog().show()
 *
 * @return Error dialog, or null if Google Play Services are available or the error is not user-resolvable.
 */
@Suppress("unused")
@Keep
fun getGooglePlayServicesErrorDialog(activity: Activity, minApkVersion: Int? = null): Dialog? {
    var result: Dialog? = null
    val code = getGoogleServicesAvailabilityCode(minApkVersion)
    // A dialog is built only for an error the user can resolve; success and unresolvable errors
    // both give null.
    if (code != ConnectionResult.SUCCESS) {
        val gapi = GoogleApiAvailability.getInstance()
        if (gapi.isUserResolvableError(code)) {
            result = gapi.getErrorDialog(
                activity,
                code,
                PLAY_SERVICES_RESOLUTION_REQUEST
            )
        }
    }
    return result
}

private fun getGoogleServicesAvailabilityCode(minApkVersion: Int?): Int {
    val context = AndroidUtil.getContext()
    // Both branches use the application context from AndroidUtil, not the activity passed to the
    // dialog helper.
    return GoogleApiAvailability.getInstance().run {
        if (minApkVersion == null)
            isGooglePlayServicesAvailable(context)
        else
            isGooglePlayServicesAvailable(context, minApkVersion)
    }
}
