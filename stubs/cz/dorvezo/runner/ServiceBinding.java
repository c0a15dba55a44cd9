// Stand-in for the phone's binding of the app's own services (the system's activity manager),
// which Robolectric leaves out: bindService with an intent naming a service of the app's manifest
// creates the service and hands the binder it returns from onBind to the connection, on the main
// thread as the system does; once its last connection unbinds, the service is told (onUnbind) and
// destroyed. Binding anything else is left to Robolectric.
package cz.dorvezo.runner;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBinding extends ShadowContextImpl {
    private static class Bound {
        final ComponentName name;
        final Intent intent;
        ServiceController<? extends Service> controller;
        IBinder binder;

        Bound(ComponentName name, Intent intent) {
            this.name = name;
            this.intent = intent;
        }
    }

    private final Map<ComponentName, Bound> mRunning = new HashMap<>();
    private final Map<ServiceConnection, Bound> mConnections = new HashMap<>();

    private static boolean isAppService(ComponentName name) {
        Context application = RuntimeEnvironment.getApplication();
        if (name == null || !name.getPackageName().equals(application.getPackageName())) {
            return false;
        }
        try {
            application.getPackageManager().getServiceInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // The flags are ignored here, so the service is created even without
        // Context.BIND_AUTO_CREATE, which the system needs before it starts a service for a
        // binding.
        ComponentName name = intent.getComponent();
        if (!isAppService(name)) {
            return super.bindService(intent, connection, flags);
        }
        if (mConnections.containsKey(connection)) {
            return true;
        }
        Bound bound = mRunning.computeIfAbsent(name, key -> new Bound(key, intent));
        mConnections.put(connection, bound);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mConnections.get(connection) != bound) {
                return; // unbound before the service came up
            }
            if (bound.controller == null) {
                try {
                    Class<? extends Service> cls = Class.forName(name.getClassName()).asSubclass(Service.class);
                    bound.controller = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                bound.binder = bound.controller.get().onBind(intent);
            }
            connection.onServiceConnected(name, bound.binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Bound bound = mConnections.remove(connection);
        if (bound == null) {
            super.unbindService(connection);
            return;
        }
        if (mConnections.containsValue(bound)) {
            return;
        }
        mRunning.remove(bound.name);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bound.controller != null) {
                bound.controller.get().onUnbind(bound.intent);
                bound.controller.destroy();
            }
        });
    }
}
