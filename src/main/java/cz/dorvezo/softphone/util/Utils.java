package cz.dorvezo.softphone.util;

import cz.dorvezo.softphone.app.HomeFragment;
import cz.dorvezo.softphone.browser.BrowserFragment;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static HomeFragment createBrowserFragment(String url) {
        BrowserFragment fragment = new BrowserFragment();
        // The url is set before the fragment is returned, so callers always get it with its page.
        fragment.setUrl(url);
        return fragment;
    }

    /**
     * The page of a browser tab that was given no url of its own.
     */
    public static String getTabUrl() {
        // Read on every call, so a changed setting reaches the next tab.
        return SoftphoneGuiContext.instance().browserTabUrl.get();
    }

    /**
     * Whether the activity's task leaves the recent apps screen (false keeps it there, as a
     * meeting the user goes back to).
     */
    public static void setExcludeFromRecents(android.app.Activity activity, boolean exclude) {
        android.app.ActivityManager manager = activity.getSystemService(android.app.ActivityManager.class);
        for (android.app.ActivityManager.AppTask task : manager.getAppTasks()) {
            // Only the task holding this activity changes; the app's other tasks keep their
            // setting.
            if (task.getTaskInfo().taskId == activity.getTaskId()) {
                task.setExcludeFromRecents(exclude);
            }
        }
    }

    /**
     * The SHA-1 digest of the bytes as 40 lowercase hex digits.
     */
    public static String getSHA1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                // %02x keeps the leading zero and reads the byte unsigned: 0x0a gives "0a", -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
