package cz.dorvezo.libsoftphone;

/**
 * The SIP engine of the native core, as the app calls it.
 */
public class Instance {
    /** The name and version of the native library; set by the native core when it loads. */
    public static String library;

    static {
        java.lang.System.loadLibrary("softphone");
    }

    public static class System {
        /** The identifier of this installation of the engine. */
        public static native String getUniqueId();
    }

    public static class Log {
        /** The lines the engine has logged since it started or was last cleared. */
        public static native String get();

        public static native void clear();
    }
}
