package cz.dorvezo.softphone.content;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.GuiContext;

import java.io.File;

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

    /**
     * Works only when the app's GuiContext is this class; otherwise the cast throws
     * ClassCastException.
     */
    public static SoftphoneGuiContext instance() {
        return (SoftphoneGuiContext) GuiContext.instance();
    }

    /** The stored file with the id and extension (in the app's cache, which it may share). */
    public File pathFromId(String fileId, String fileExt) {
        // Id "a1" with ext "png" gives <cache>/a1.png. An empty ext leaves "a1.", and a null one
        // gives "a1.null".
        return new File(AndroidUtil.getContext().getCacheDir(), fileId + "." + fileExt);
    }
}
