package cz.dorvezo.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.util.DeviceLogUtilKt;

/**
 * The app's settings, each kept in the default shared preferences under its own key. The
 * Application creates the one instance at start.
 */
public class GuiContext {
    private static GuiContext sInstance;

    /** The accounts list that the account wizard offers. */
    public final StringSetting providerListUrl = new StringSetting("providerListUrl", "https://provider.example/api/accounts");
    /** How incoming calls reach the app without Google Play services: "keepAwake" or "off". */
    public final StringSetting incomingCallsMode = new StringSetting("incomingCallsMode", "keepAwake");
    /** Where the SIP log is sent to support; the e-mail is offered when the log is shared. */
    public final StringSetting uploadLogUrl = new StringSetting("uploadLogUrl", DeviceLogUtilKt.UPLOAD_LOG_URL);
    public final StringSetting supportEmail = new StringSetting("supportEmail", "support@dorvezo.example");
    /** Offers "send to Dorvezo" when the SIP log is shared. */
    public final BooleanSetting showDorvezo = new BooleanSetting("showDorvezo", true);

    protected GuiContext() {
        // Each new instance replaces the previous one. instance() is null until one is created.
        sInstance = this;
    }

    /**
     * Puts back the default incoming calls mode when the stored one is none of the known modes.
     */
    public void ensureICMInValidState() {
        String mode = incomingCallsMode.get();
        // The known literals are compared first, so a null value is also replaced by the default.
        if (!"keepAwake".equals(mode) && !"off".equals(mode)) {
            incomingCallsMode.set("keepAwake");
        }
    }

    public static GuiContext instance() {
        return sInstance;
    }

    /** The app's name and version with the Android version, sent with the app's requests. */
    public String getUserAgent() {
        Context context = AndroidUtil.getContext();
        // The result reads label/version (Android release). An unreadable version shows as "null".
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/"
                + AndroidUtil.getApplicationVersion() + " (Android " + Build.VERSION.RELEASE + ")";
    }

    protected static SharedPreferences preferences() {
        Context context = AndroidUtil.getContext();
        // "<package>_preferences" is the file the default shared preferences use, so these
        // settings are the same ones PreferenceManager reads.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static class StringSetting {
        private final String mKey;
        private final String mDefault;

        public StringSetting(String key, String defaultValue) {
            mKey = key;
            mDefault = defaultValue;
        }

        public String get() {
            // Read on every call with no caching, so a change made elsewhere shows at once.
            return preferences().getString(mKey, mDefault);
        }

        public void set(String value) {
            // apply writes to disk later, but a get right after already sees the new value.
            preferences().edit().putString(mKey, value).apply();
        }
    }

    public static class IntSetting {
        private final String mKey;
        private final int mDefault;

        public IntSetting(String key, int defaultValue) {
            mKey = key;
            mDefault = defaultValue;
        }

        public int get() {
            return preferences().getInt(mKey, mDefault);
        }

        public void set(int value) {
            preferences().edit().putInt(mKey, value).apply();
        }
    }

    public static class BooleanSetting {
        private final String mKey;
        private final boolean mDefault;

        public BooleanSetting(String key, boolean defaultValue) {
            mKey = key;
            mDefault = defaultValue;
        }

        public boolean get() {
            return preferences().getBoolean(mKey, mDefault);
        }

        public void set(boolean value) {
            preferences().edit().putBoolean(mKey, value).apply();
        }
    }
}
