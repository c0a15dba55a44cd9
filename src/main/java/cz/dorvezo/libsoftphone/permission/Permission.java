package cz.dorvezo.libsoftphone.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Runtime permissions: those already granted are reported at once, the others are asked of the
 * user through PermissionActivity and reported when the user answers.
 */
public class Permission {
    public enum Status {
        Granted, Denied;

        public boolean isGranted() {
            return this == Granted;
        }
    }

    public interface OnResult {
        void onPermission(String permission, Status status);
    }

    private static final SparseArray<OnResult> sPending = new SparseArray<>();
    private static int sNextRequest;

    private final String[] mPermissions;

    private Permission(String[] permissions) {
        mPermissions = permissions;
    }

    public static Permission fromStrings(String... permissions) {
        return new Permission(permissions);
    }

    /** Reports each permission to the callback, once it is known whether it is granted. */
    public void request(OnResult onResult) {
        Context context = AndroidUtil.getContext();
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : mPermissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                onResult.onPermission(permission, Status.Granted);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        int request = ++sNextRequest;
        sPending.put(request, onResult);
        context.startActivity(new Intent(context, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PermissionActivity.EXTRA_REQUEST, request)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0])));
    }

    /** The user's answers to the request, from PermissionActivity. */
    static void onRequestResult(int request, String[] permissions, int[] results) {
        OnResult onResult = sPending.get(request);
        sPending.remove(request);
        if (onResult == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
            onResult.onPermission(permissions[i], granted ? Status.Granted : Status.Denied);
        }
    }
}
