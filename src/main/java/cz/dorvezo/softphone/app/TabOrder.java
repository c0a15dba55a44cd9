package cz.dorvezo.softphone.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home tabs in display order.
 */
public class TabOrder extends ArrayList<Tab> {
    private static final List<Tab> DEFAULT_ORDER = Arrays.asList(Tab.QUICK_DIAL,
            Tab.HISTORY, Tab.KEYPAD, Tab.CONTACTS, Tab.MESSAGES, Tab.CONFERENCING);

    public TabOrder() {
        super(DEFAULT_ORDER);
    }

    /**
     * Rebuilds the default order without the tabs whose tags the comma separated restrictions
     * name.
     */
    public void updateTabOrder(String restrictions) {
        // An empty string splits into one empty tag that matches no tab, so every tab stays. Tags
        // must match exactly, spaces and case included.
        List<String> restricted = Arrays.asList(restrictions.split(","));
        clear();
        for (Tab tab : DEFAULT_ORDER) {
            if (!restricted.contains(tab.tag)) {
                add(tab);
            }
        }
    }
}
