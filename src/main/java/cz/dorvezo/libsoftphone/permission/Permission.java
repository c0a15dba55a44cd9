/*
 * Pending callbacks are kept in a static map keyed by a request number. request posts to the main
 * thread and answers at once when everything is granted. Otherwise it stores the callback and
 * starts RequestActivity, passing the permissions and the number as extras. The activity asks the
 * system; on the answer it looks the number up, removes it, reports each permission's result and
 * finishes.
 */
package cz.dorvezo.libsoftphone.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Runtime permissions asked for from anywhere in the app, on any thread. Permissions already
 * granted are reported at once; the others are asked for through {@link RequestActivity}, a
 * screen without a view of its own. Results always arrive on the main thread.
 */
public class Permission {
    public enum Status {
        Granted,
        Denied;

        public boolean isGranted() {
            return this == Granted;
        }
    }

    public interface OnResult {
        void onPermission(String permission, Status status);
    }

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST = "request";
    /**
     * Used only on the main thread, since request posts there and activity callbacks run there, so
     * it needs no lock.
     */
    private static final SparseArray<OnResult> sPending = new SparseArray<>();
    private static int sNextRequest;

    private final String[] mPermissions;

    private Permission(String[] permissions) {
        mPermissions = permissions;
    }

    public static Permission fromStrings(String... permissions) {
        return new Permission(permissions);
    }

    /**
     * Whether every permission is granted.
     */
    public boolean isGranted() {
        Context context = AndroidUtil.getContext();
        for (String permission : mPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports each permission's status to onResult, once.
     */
    public void request(@NonNull OnResult onResult) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = AndroidUtil.getContext();
            boolean granted = true;
            for (String permission : mPermissions) {
                // One missing permission sends the whole set to the dialog, including those
                // already granted.
                granted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                for (String permission : mPermissions) {
                    onResult.onPermission(permission, Status.Granted);
                }
                return;
            }
            // Numbers start at 1, so the activity's default of 0 for a missing extra matches no
            // pending callback.
            int request = ++sNextRequest;
            sPending.put(request, onResult);
            context.startActivity(new Intent(context, RequestActivity.class)
                    .putExtra(EXTRA_PERMISSIONS, mPermissions)
                    .putExtra(EXTRA_REQUEST, request)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    /**
     * Shows the system's permission dialog and finishes once it is answered.
     */
    public static class RequestActivity extends android.app.Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the first creation asks, so a restored activity does not issue the same request
            // twice.
            if (savedInstanceState == null) {
                requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                        getIntent().getIntExtra(EXTRA_REQUEST, 0));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            OnResult onResult = sPending.get(requestCode);
            // The callback is removed before it reports, so each one runs at most once even if a
            // result comes again.
            sPending.remove(requestCode);
            if (onResult != null) {
                for (int i = 0; i < permissions.length; i++) {
                    // An empty result, which the system gives when the request is cancelled,
                    // reports nothing to the callback.
                    onResult.onPermission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED
                            ? Status.Granted : Status.Denied);
                }
            }
            finish();
        }
    }
}
