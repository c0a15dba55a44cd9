package cz.dorvezo.ali;

/**
 * Logger with a fixed tag; messages are String.format patterns.
 */
public class Log {
    public final String tag;

    public Log(Class<?> cls) {
        this(cls.getSimpleName());
    }

    public Log(String tag) {
        this.tag = tag;
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged as it is, so a literal '%' in it does not make
        // String.format throw.
        return args.length == 0 ? message : String.format(message, args);
    }

    public void debug(String message, Object... args) {
        android.util.Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        android.util.Log.i(tag, format(message, args));
    }

    public void warning(String message, Object... args) {
        android.util.Log.w(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        android.util.Log.e(tag, format(message, args));
    }

    /**
     * A condition that must not happen; it is logged and the caller goes on.
     */
    public void fail(String message, Object... args) {
        // Nothing is thrown, so the caller must still leave a sane state itself.
        android.util.Log.e(tag, format(message, args));
    }
}
