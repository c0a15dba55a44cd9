/*
 * Maps a home tab to a newly built fragment for its screen. The history tab picks between two
 * history screens by the core's history mode. Every call constructs a new instance, and nothing is
 * cached here.
 */
package cz.dorvezo.softphone.app;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.contact.ContactsFragment;
import cz.dorvezo.softphone.history.fragment.BroadsoftHistoryFragment;
import cz.dorvezo.softphone.history.fragment.HistoryFragment;
import cz.dorvezo.softphone.keypad.KeypadFragment;
import cz.dorvezo.softphone.message.MessagesFragment;
import cz.dorvezo.softphone.quickdial.QuickDialFragment;

/**
 * Creates the fragment that shows a tab's own screen.
 */
public class TabFragmentFactory {
    /**
     * Each case builds a fresh fragment, so two calls for the same tab give two distinct objects.
     * A null tab throws NullPointerException at the switch, before default is reached.
     */
    public HomeFragment getTabFragment(Tab tab) {
        switch (tab) {
            case QUICK_DIAL:
                return new QuickDialFragment();
            case HISTORY:
                // A Broadsoft account's call log is the one its server keeps.
                return Instance.History.isBroadsoft() ? new BroadsoftHistoryFragment() : new HistoryFragment();
            case KEYPAD:
                return new KeypadFragment();
            case CONTACTS:
                return new ContactsFragment();
            case MESSAGES:
                return new MessagesFragment();
            case CONFERENCING:
                return new ConferencingFragment();
            default:
                // Reached only by a Tab constant with no case above; each of the six shown
                // constants has one.
                throw new IllegalArgumentException("No fragment for tab " + tab);
        }
    }
}
