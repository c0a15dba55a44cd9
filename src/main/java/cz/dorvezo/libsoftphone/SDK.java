package cz.dorvezo.libsoftphone;

/**
 * Facts about the native core's build; set by the native core when it loads.
 */
public class SDK {
    /** The CPU architecture the native core was built for. */
    public static String cpuVersion;
    public static String build;
    public static boolean debug;

    static {
        // Runs when the class is first used, loading the core that fills these fields.
        System.loadLibrary("softphone");
    }
}
