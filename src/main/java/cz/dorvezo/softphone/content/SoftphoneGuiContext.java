package cz.dorvezo.softphone.content;

import cz.dorvezo.content.GuiContext;

/**
 * The softphone's own settings.
 */
public class SoftphoneGuiContext extends GuiContext {
    /** Urls that turn a home tab into a browser tab; empty keeps the tab's own screen. */
    public final StringSetting quickdialTabUrl = new StringSetting("quickdialTabUrl", "");
    public final StringSetting historyTabUrl = new StringSetting("historyTabUrl", "");
    public final StringSetting contactsTabUrl = new StringSetting("contactsTabUrl", "");
    /** The page of the browser tab. */
    public final StringSetting browserTabUrl = new StringSetting("browserTabUrl", "");
    public final StringSetting conferencingRegion = new StringSetting("conferencingRegion", "");
    /** Whether an incoming call may be forwarded from the call screen. */
    public final BooleanSetting adhocForwarding = new BooleanSetting("adhocForwarding", false);
    /** Whether calls may not be recorded. */
    public final BooleanSetting recordingDisabled = new BooleanSetting("recordingDisabled", false);
    /** Missed calls not yet seen in the history tab. */
    public final IntSetting missedCount = new IntSetting("missedCount", 0);

    public static SoftphoneGuiContext instance() {
        return (SoftphoneGuiContext) GuiContext.instance();
    }
}
