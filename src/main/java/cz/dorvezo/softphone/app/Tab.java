package cz.dorvezo.softphone.app;

import cz.dorvezo.gui.softphone.R;

/**
 * The home screen tabs, each with the tag its fragment is held under and its label.
 */
public enum Tab {
    QUICK_DIAL("quickdial", R.string.tab_quick_dial),
    HISTORY("history", R.string.tab_history),
    KEYPAD("keypad", R.string.tab_keypad),
    CONTACTS("contacts", R.string.tab_contacts),
    MESSAGES("messages", R.string.tab_messages),
    CONFERENCING("conferencing", R.string.tab_conferencing);

    /**
     * The tag is also what TabOrder's restrictions are matched against, so renaming one changes
     * which restriction hides that tab.
     */
    public final String tag;
    public final int label;

    Tab(String tag, int label) {
        this.tag = tag;
        this.label = label;
    }
}
