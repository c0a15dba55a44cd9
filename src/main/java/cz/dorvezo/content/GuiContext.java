package cz.dorvezo.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;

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

    protected GuiContext() {
        sInstance = this;
    }

    /**
     * Puts back the default incoming calls mode when the stored one is none of the known modes.
     */
    public void ensureICMInValidState() {
        String mode = incomingCallsMode.get();
        if (!"keepAwake".equals(mode) && !"off".equals(mode)) {
            incomingCallsMode.set("keepAwake");
        }
    }

    /**
     * The app's name and version and the Android release, sent with the app's web requests.
     */
    public String getUserAgent() {
        Context context = AndroidUtil.getContext();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + version
                + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static GuiContext instance() {
        return sInstance;
    }

    protected static SharedPreferences preferences() {
        Context context = AndroidUtil.getContext();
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
            return preferences().getString(mKey, mDefault);
        }

        public void set(String value) {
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
