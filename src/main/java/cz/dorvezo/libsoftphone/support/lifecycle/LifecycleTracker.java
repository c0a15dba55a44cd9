package cz.dorvezo.libsoftphone.support.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.support.lifecycle.listeners.LifecycleListeners;

/**
 * Tells listeners when the process becomes active, following the app's activities.
 */
public class LifecycleTracker {
    private static final LifecycleTracker sInstance = new LifecycleTracker();

    public static LifecycleTracker getInstance() {
        return sInstance;
    }

    /**
     * The listener is told each time an activity starts while no activity of the process was
     * started.
     */
    public void registerLifecycleListener(LifecycleListeners.OnProcessBecomeActive listener) {
        Application application = (Application) AndroidUtil.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int mStarted;

            @Override
            public void onActivityStarted(Activity activity) {
                if (mStarted++ == 0) {
                    listener.onProcessBecomeActive();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Activities started before the listener came are not counted.
                if (mStarted > 0) {
                    mStarted--;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
