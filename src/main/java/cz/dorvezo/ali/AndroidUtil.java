package cz.dorvezo.ali;

import android.content.Context;
import android.widget.Toast;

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

    public static void toast(boolean longDuration, int resId) {
        Toast.makeText(sContext, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
