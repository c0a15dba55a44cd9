/*
 * Reports whether the user has exempted the app from the system's battery optimizations, using
 * PowerManager.
 */
package cz.dorvezo.libsoftphone.internal;

import android.os.PowerManager;

import cz.dorvezo.ali.AndroidUtil;

public class BatteryOptimizationUtil {
    /**
     * Whether the user exempted the app from battery optimizations.
     */
    public static boolean isIgnoring() {
        PowerManager powerManager = AndroidUtil.getSystemService(PowerManager.class);
        // If there is no PowerManager, the app counts as not exempt, so the answer is false rather
        // than a crash.
        return powerManager != null
                && powerManager.isIgnoringBatteryOptimizations(AndroidUtil.getApplicationContext().getPackageName());
    }
}
