package cz.dorvezo.softphone.util;

import cz.dorvezo.softphone.app.HomeFragment;
import cz.dorvezo.softphone.browser.BrowserFragment;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

public class Utils {
    public static HomeFragment createBrowserFragment(String url) {
        BrowserFragment fragment = new BrowserFragment();
        fragment.setUrl(url);
        return fragment;
    }

    /**
     * The page of a browser tab that was given no url of its own.
     */
    public static String getTabUrl() {
        return SoftphoneGuiContext.instance().browserTabUrl.get();
    }
}
