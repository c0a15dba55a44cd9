package cz.dorvezo.ali;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Process-wide access to the application context, set by the Application at start.
 */
public class AndroidUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static Application getApplication() {
        return (Application) sContext;
    }

    public static String getString(int resId, Object... args) {
        return sContext.getString(resId, args);
    }

    /** The version name of the app's package, or null when the package cannot be read. */
    public static String getApplicationVersion() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
