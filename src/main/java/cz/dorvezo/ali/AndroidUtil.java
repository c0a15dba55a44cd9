package cz.dorvezo.ali;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Process-wide access to the application context, set by the Application at start.
 */
public class AndroidUtil {
    private static Context sContext;

    /**
     * The main thread's handler, set with the context.
     */
    public static Handler handler;

    public static void setContext(Context context) {
        // Only the application context is kept, so no activity outlives its screen through this
        // field. Every getter below reads it and throws NullPointerException if this has not run.
        sContext = context.getApplicationContext();
        // Bound to the main looper, so posted work runs on the UI thread whichever thread called
        // setContext.
        handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    public static AssetManager getAssets() {
        return sContext.getAssets();
    }

    public static <T> T getSystemService(Class<T> serviceClass) {
        return sContext.getSystemService(serviceClass);
    }

    public static boolean checkPermission(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The string resource, formatted with the arguments when there are any.
     */
    public static String getString(int resId, Object... formatArgs) {
        // With no arguments the plain getString is used, so a '%' in the resource text is never
        // read as a format specifier.
        return formatArgs.length == 0 ? sContext.getString(resId) : sContext.getString(resId, formatArgs);
    }

    /**
     * The id of the app's string resource with this name, or 0 when there is none.
     */
    public static int getStringResIdByName(String name) {
        // The name is looked up at run time among this package's "string" resources only.
        return sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
    }

    public static void toast(boolean longDuration, int resId) {
        Toast.makeText(sContext, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toast(boolean longDuration, String text) {
        Toast.makeText(sContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static Application getApplication() {
        // The cast relies on setContext having stored getApplicationContext(), which the
        // Application passes in.
        return (Application) sContext;
    }

    /** The version name of the app's package, or null when the package cannot be read. */
    public static String getApplicationVersion() {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The dimension resource in whole pixels. */
    public static int getDimension(int resId) {
        // getDimensionPixelSize rounds to whole pixels and keeps a non-zero size at least 1 pixel.
        return sContext.getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(int resId) {
        return sContext.getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return sContext.getDrawable(resId);
    }

    public static Object getSystemService(String name) {
        return sContext.getSystemService(name);
    }

    /**
     * Whether the user has location turned on.
     */
    public static boolean isLocationEnabled() {
        LocationManager manager = getSystemService(LocationManager.class);
        // A missing LocationManager counts as location turned off, not as an error.
        return manager != null && manager.isLocationEnabled();
    }

    public static TelephonyManager getTelephonyManager() {
        return getSystemService(TelephonyManager.class);
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    /** The width of the display in pixels. */
    public static int getScreenWidth() {
        // The metrics follow the current configuration, so width and height swap when the screen
        // rotates.
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    /** The height of the display in pixels. */
    public static int getScreenHeight() {
        return sContext.getResources().getDisplayMetrics().heightPixels;
    }
}
