/*
 * Covers a home tab shown as a web page. With a contacts URL set, the tab loads that URL, and back
 * goes back inside the page first. The browser home menu item loads the URL again. The page's
 * chrome client can start a file picker through the activity.
 */
package cz.dorvezo.softphone.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebChromeClient.FileChooserParams;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.browser.BrowserView;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabTest {

    @Test
    public void tabWithUrlShowsThePageHomeReloadsItBackGoesBackInThePage() throws Exception {
        String url = "http://127.0.0.1/contacts";
        SoftphoneGuiContext.instance().contactsTabUrl.set(url);
        HomeActivity activity = (HomeActivity) AppRunner.startLauncher();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        tabs.getTabAt(new TabOrder().indexOf(Tab.CONTACTS)).view.performClick();

        BrowserView page = AppRunner.find(activity.findViewById(R.id.home_container), BrowserView.class);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals(url, shadowPage.getLastLoadedUrl());

        page.loadUrl(url + "/detail");
        // The shadow page keeps no history, so canGoBack is forced to true for back to be passed
        // to the page.
        shadowPage.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("back goes back in the page first", 1, shadowPage.getGoBackInvocations());

        shadowOf(activity).clickMenuItem(R.id.menu_browser_home);
        // After the page has moved to /detail, the home item loads the tab's own URL again.
        assertEquals(url, shadowPage.getLastLoadedUrl());

        // The shown tab's page may start a file picker (slip S9: the container was reported
        // available only when detached or hidden).
        FileChooserParams fileInput = new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        // A true return means the client took the request; the empty callback never gets files
        // here.
        assertTrue(shadowPage.getWebChromeClient().onShowFileChooser(page, uris -> { }, fileInput));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
