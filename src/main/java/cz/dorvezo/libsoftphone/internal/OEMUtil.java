/*
 * Maps Build.MANUFACTURER onto a fixed set of lowercase maker names. From that it decides whether
 * the platform is modified and what level of call integration is supported. getDeviceOEM feeds
 * every decision: isDeviceWithModifications narrows it, and considerCISupport turns it into one of
 * the three CI_ values by maker and SDK level. considerCISupportNow starts from that result and,
 * for three makers, also requires a SIM card, downgrading a user-confirmation result to
 * unsupported when none is present.
 */
package cz.dorvezo.libsoftphone.internal;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OEMUtil {
    private static final Log LOG = new Log(OEMUtil.class);

    /**
     * Support levels returned by both consider methods; callers compare the result against these
     * values.
     */
    public static final int CI_SUPPORTED = 0;
    public static final int CI_UNSUPPORTED = 1;
    public static final int CI_BY_USER_CONFIRMATION = 2;

    /**
     * Source-retained marker annotations that document the expected strings and ints; they do no
     * checking of their own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OEM {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface OEMCallIntegrationSupport {}

    public static final String XIAOMI = "xiaomi";
    public static final String SAMSUNG = "samsung";
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    public static final String REALME = "realme";
    public static final String DOOGEE = "doogee";
    public static final String CUBOT = "cubot";
    public static final String HUAWEI = "huawei";

    public static String getDeviceOEM() {
        String knownOEM;
        // Matching ignores case, but the value returned is always the lowercase constant, so
        // callers can use equals or switch on it; an unknown maker gives null.
        String thisOEM = Build.MANUFACTURER;
        if (XIAOMI.equalsIgnoreCase(thisOEM)) {
            knownOEM = XIAOMI;
        } else if (SAMSUNG.equalsIgnoreCase(thisOEM)) {
            knownOEM = SAMSUNG;
        } else if (OPPO.equalsIgnoreCase(thisOEM)) {
            knownOEM = OPPO;
        } else if (VIVO.equalsIgnoreCase(thisOEM)) {
            knownOEM = VIVO;
        } else if (REALME.equalsIgnoreCase(thisOEM)) {
            knownOEM = REALME;
        } else if (DOOGEE.equalsIgnoreCase(thisOEM)) {
            knownOEM = DOOGEE;
        } else if (CUBOT.equalsIgnoreCase(thisOEM)) {
            knownOEM = CUBOT;
        } else if (HUAWEI.equalsIgnoreCase(thisOEM)) {
            knownOEM = HUAWEI;
        } else {
            knownOEM = null;
        }
        return knownOEM;
    }

    public static boolean hasPlatformModOEM(@OEM String manufacturer) {
        String currentOEM = getDeviceOEM();
        // Compares with the normalized constant, so callers must pass one of the constants above;
        // the same name in different casing returns false.
        return currentOEM != null && currentOEM.equals(manufacturer);
    }

    private static boolean decideForXiaomi() {
        try {
            // System properties are read by reflection because SystemProperties is hidden from the
            // public SDK.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String versionCode = (String) get.invoke(c, "ro.miui.ui.version.code");
            String versionName = (String) get.invoke(c, "ro.miui.ui.version.name");
            android.util.Log.d("MIUI", "Version code" + versionCode + ", MIUI version name" + versionName);
            // The device counts as modified if the version code parses to 10 or more, or else if
            // the name contains V and two digits from 1 to 9; for example, code 9 with name V12
            // gives true, and an empty code with name V10 gives false because 0 is excluded.
            if (TextUtils.isEmpty(versionCode) || Long.parseLong(versionCode) < 10) {
                if (TextUtils.isEmpty(versionName) || !versionName.matches(".*V[1-9][1-9].*")) {
                    return false;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LOG.warning("Exception thrown when getting miui version: %s", e);
            return false;
        }
        return true;
    }

    /**
     * @return true if the device comes from a manufacturer with known platform modifications.
     */
    public static boolean isDeviceWithModifications() {
        String oem = getDeviceOEM();
        // Unknown makers count as unmodified; this check also keeps null out of the string switch
        // below, where it would throw.
        if (oem == null) {
            return false;
        }
        switch (oem) {
            // One recognized maker has no case here, so it falls to default and counts as
            // unmodified.
            case XIAOMI:
                return decideForXiaomi();
            case SAMSUNG:
            case OPPO:
            case VIVO:
            case REALME:
            case DOOGEE:
            case CUBOT:
                return true;
            default:
                return false;
        }
    }

    private static int decideForBBKElectronics() {
        TelephonyManager telephonyManager = AndroidUtil.getTelephonyManager();
        // A missing telephony service is treated the same as a missing SIM.
        if (telephonyManager == null) {
            return CI_UNSUPPORTED;
        }
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            LOG.warning("This BBK Electronics device doesn't have a SIM card inserted, cannot use call integration now!");
            return CI_UNSUPPORTED;
        }

        return CI_BY_USER_CONFIRMATION;
    }

    public static @OEMCallIntegrationSupport int considerCISupportNow() {
        int ciSupport = considerCISupport();
        if (ciSupport == CI_UNSUPPORTED) {
            return ciSupport;
        }

        // For unknown or unmodified devices this matches considerCISupport and returns
        // CI_SUPPORTED.
        final String oem = getDeviceOEM();
        if (oem == null || !isDeviceWithModifications()) {
            return CI_SUPPORTED;
        }
        switch (oem) {
            case OPPO:
            case REALME:
            case VIVO:
                // Only reached when considerCISupport gave CI_BY_USER_CONFIRMATION, which means
                // SDK above 28, so the SIM check can only downgrade that to CI_UNSUPPORTED.
                return decideForBBKElectronics();
            default:
                return ciSupport;
        }
    }

    public static @OEMCallIntegrationSupport int considerCISupport() {
        final String oem = getDeviceOEM();
        if (oem == null || !isDeviceWithModifications()) {
            return CI_SUPPORTED;
        }
        switch (oem) {
            case VIVO:
            case REALME:
            case OPPO:
                // up to SDK 28 call integration is unsupported, newer versions need user confirmation
                return Build.VERSION.SDK_INT <= 28 ? CI_UNSUPPORTED : CI_BY_USER_CONFIRMATION;
            // These two makers are unsupported at every SDK level, while a modified device from
            // any other listed maker reaching default is reported as supported.
            case CUBOT:
            case DOOGEE:
                return CI_UNSUPPORTED;

            default:
                return CI_SUPPORTED;
        }
    }
}
