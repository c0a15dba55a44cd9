package cz.dorvezo.softphone.quickdial;

import java.util.HashMap;
import java.util.Map;

/**
 * The quick-dial items, by record id.
 */
public class QuickDialUtil {
    public static class Storage {
        private final Map<String, QuickDialItem> mItems = new HashMap<>();

        /** The item with the record id, or null. */
        public QuickDialItem getItem(String recordId) {
            // A HashMap accepts a null key, so a null recordId also gives null.
            return mItems.get(recordId);
        }
    }

    /**
     * One storage for the whole process, shared by every caller.
     */
    private static final Storage sStorage = new Storage();

    public static Storage getStorage() {
        return sStorage;
    }
}
