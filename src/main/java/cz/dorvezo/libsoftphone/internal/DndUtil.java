package cz.dorvezo.libsoftphone.internal;

import android.app.NotificationManager;

import cz.dorvezo.ali.AndroidUtil;

/**
 * The system's Do Not Disturb state, as it bears on ringing.
 */
public class DndUtil {
    private static NotificationManager manager() {
        return AndroidUtil.getSystemService(NotificationManager.class);
    }

    /** Whether Do Not Disturb holds back some interruptions. */
    public static boolean isDndOn() {
        int filter = manager().getCurrentInterruptionFilter();
        // UNKNOWN means the filter could not be read, so it does not count as Do Not Disturb.
        return filter != NotificationManager.INTERRUPTION_FILTER_ALL
                && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
    }

    /** Whether Do Not Disturb lets calls through as priority interruptions, from anyone. */
    public static boolean isPriorityNumberCalling() {
        NotificationManager manager = manager();
        // Only the priority filter lets some calls through. The none and alarms-only filters block
        // every call.
        if (manager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
            return false;
        }
        NotificationManager.Policy policy = manager.getNotificationPolicy();
        // Calls must be a priority category and be allowed from any sender, not only from contacts
        // or starred ones.
        return (policy.priorityCategories & NotificationManager.Policy.PRIORITY_CATEGORY_CALLS) != 0
                && policy.priorityCallSenders == NotificationManager.Policy.PRIORITY_SENDERS_ANY;
    }
}
