// Stand-in for the native core's SIP engine (libsoftphone), which can't be had: answers the
// native members of Instance. The engine keeps its own log, the lines it logs while it works,
// until the app clears it.
package cz.dorvezo.libsoftphone;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@Implements(value = Instance.class, isInAndroidSdk = false)
public class ShadowInstance {
    private static final StringBuilder sLog = new StringBuilder();
    private static boolean sLoaded;

    /** Appends a line, with its time, to the engine's log. */
    public static synchronized void log(String format, Object... args) {
        sLog.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(" engine: ").append(String.format(Locale.US, format, args)).append('\n');
    }

    /** Loads the engine once per process, as the native library is. */
    static synchronized void load() {
        if (!sLoaded) {
            sLoaded = true;
            Instance.library = "libsoftphone stand-in";
            log("%s loaded on %s", Instance.library, System.getProperty("os.arch"));
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        load();
    }

    @Implements(value = Instance.System.class, isInAndroidSdk = false)
    public static class ShadowSystem {
        /** The installation's id: made when first asked for and kept in the app's files. */
        @Implementation
        protected static synchronized String getUniqueId() {
            load();
            Context context = RuntimeEnvironment.getApplication();
            File file = new File(context.getNoBackupFilesDir(), "engine_unique_id");
            try {
                if (file.exists()) {
                    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
                String id = UUID.randomUUID().toString();
                Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
                log("New installation, unique id %s", id);
                return id;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Implements(value = Instance.Log.class, isInAndroidSdk = false)
    public static class ShadowLog {
        @Implementation
        protected static String get() {
            load();
            synchronized (ShadowInstance.class) {
                return sLog.toString();
            }
        }

        @Implementation
        protected static void clear() {
            load();
            synchronized (ShadowInstance.class) {
                sLog.setLength(0);
            }
        }
    }
}
