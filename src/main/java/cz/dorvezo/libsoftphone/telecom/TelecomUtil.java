package cz.dorvezo.libsoftphone.telecom;

import android.Manifest;
import android.telecom.TelecomManager;

import cz.dorvezo.ali.AndroidUtil;

public class TelecomUtil {
    /**
     * Whether a call that is not this app's (a managed one, such as a cellular call) is in
     * progress. Without READ_PHONE_STATE it can't be known and counts as none.
     */
    public static boolean hasExternalCall() {
        if (!AndroidUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        return AndroidUtil.getSystemService(TelecomManager.class).isInManagedCall();
    }
}
