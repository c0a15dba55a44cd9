package cz.dorvezo.util;

import android.Manifest;

import cz.dorvezo.libsoftphone.permission.Permission;

/**
 * The runtime permissions the app asks for by name.
 */
public final class Permissions {
    public static final Permission CAMERA = Permission.fromStrings(Manifest.permission.CAMERA);

    /**
     * Both calendar permissions together, so they are asked for at once.
     */
    public static final Permission CALENDAR = Permission.fromStrings(
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

    /**
     * Holds constants only; never instantiated.
     */
    private Permissions() {
    }
}
