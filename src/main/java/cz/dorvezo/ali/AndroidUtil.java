package cz.dorvezo.ali;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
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
        sContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The string resource, formatted with the arguments when there are any.
     */
    public static String getString(int resId, Object... formatArgs) {
        return formatArgs.length == 0 ? sContext.getString(resId) : sContext.getString(resId, formatArgs);
    }

    /**
     * The id of the app's string resource with this name, or 0 when there is none.
     */
    public static int getStringResIdByName(String name) {
        return sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
    }

    public static void toast(boolean longDuration, int resId) {
        Toast.makeText(sContext, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static Object getSystemService(String name) {
        return sContext.getSystemService(name);
    }

    public static <T> T getSystemService(Class<T> serviceClass) {
        return sContext.getSystemService(serviceClass);
    }

    public static boolean checkPermission(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the user has location turned on.
     */
    public static boolean isLocationEnabled() {
        LocationManager manager = getSystemService(LocationManager.class);
        return manager != null && manager.isLocationEnabled();
    }
}
