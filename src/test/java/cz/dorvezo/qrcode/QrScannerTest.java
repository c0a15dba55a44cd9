/*
 * Checks that a page in the quick-dial tab can ask for a QR scan and get the decoded texts back.
 * The tab is given a URL so it shows a BrowserView, and FrameCamera is loaded with a frame holding
 * one QR code. The page's JavaScript interface is then called directly. The result must reach
 * window.onQrScannerResult as a JSON array of strings.
 */
package cz.dorvezo.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.browser.BrowserView;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.FrameCamera;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    @Test
    public void scanAskedForByThePageReturnsTheTextsOfTheFrame() throws Exception {
        // Setting the URL before launch is what makes the quick-dial tab hold a browser page.
        SoftphoneGuiContext.instance().quickdialTabUrl.set("http://127.0.0.1/quickdial");
        HomeActivity activity = (HomeActivity) AppRunner.startLauncher();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        tabs.getTabAt(new TabOrder().indexOf(Tab.QUICK_DIAL)).view.performClick();
        ShadowWebView page = shadowOf(AppRunner.find(activity.findViewById(R.id.home_container), BrowserView.class));
        FrameCamera.setFrame(FrameCamera.qrCode("sip:alice@127.0.0.1"));

        // Robolectric's WebView runs no scripts: the test makes the page's call itself.
        ((QrScannerJsInterface) page.getJavascriptInterface("softphoneJsInterface")).openQrScanner();
        ShadowLooper.idleMainLooper();
        // The scan runs in a started activity, which runStartedActivities runs against the
        // prepared frame before the page's last script is read.
        AppRunner.runStartedActivities(activity);

        // The script checks that the callback exists before calling it, so a page without
        // onQrScannerResult gets no script error.
        assertEquals("window.onQrScannerResult && window.onQrScannerResult([\"sip:alice@127.0.0.1\"])",
                page.getLastEvaluatedJavascript());
    }
}
