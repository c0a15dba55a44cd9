/*
 * Tests the account wizard's provider step against a local ProviderServer whose URL is stored as
 * the provider list URL. Each test opens the wizard from the launcher's menu, waits for the list
 * to load, and reads the titles of the rows the RecyclerView lays out. The tests cover which XML
 * entries become items, search by title, going on with a chosen provider, ignoring a tap on an
 * out-of-date row, a failed download, and the incoming-calls mode on the Google Play step.
 */
package cz.dorvezo.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.server.ProviderServer;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountWizardTest {
    /**
     * Holds five elements, three of them complete account entries: Gamma has no json element and
     * the news element is not an account.
     */
    private static final String ACCOUNTS = "<accounts>"
            + "<account><title>Alpha Telecom</title><icon>http://127.0.0.1:1/a.png</icon><json>{\"a\":1}</json></account>"
            + "<account><title>Beta Voice</title><icon>http://127.0.0.1:1/b.png</icon><json>{\"b\":1}</json></account>"
            + "<account><title>Gamma</title><icon>http://127.0.0.1:1/g.png</icon></account>"
            + "<news><title>Not an account</title><icon>x</icon><json>{}</json></news>"
            + "<account><title>alphanet</title><icon>http://127.0.0.1:1/n.png</icon><json>{}</json></account>"
            + "</accounts>";

    private ProviderServer mServer;

    /**
     * Stops the server a test started; tests that never called serve leave it null.
     */
    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private void serve(String accounts) throws Exception {
        mServer = new ProviderServer(accounts);
        // Points the app at the local server, so this must run before the wizard starts.
        SoftphoneGuiContext.instance().providerListUrl.set(mServer.url());
    }

    /** Starts the wizard from the launcher's options menu and waits for the provider list. */
    private Activity startWizard() throws Exception {
        Activity home = (Activity) AppRunner.startLauncher();
        shadowOf(home).clickMenuItem(R.id.menu_account_wizard);
        // Robolectric only records the intent the menu item started, so the wizard is built from
        // that intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity wizard = (Activity) Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
        SwipeRefreshLayout refresh = wizard.findViewById(R.id.provider_list_swipe_refresh);
        // Idles at least once, then keeps going while the list refreshes, for at most 250 rounds
        // of 20 ms real sleep (about five seconds). The sleep gives work outside the main looper
        // time to finish.
        for (int i = 0; i < 250 && (i == 0 || refresh.isRefreshing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return wizard;
    }

    private static List<String> shownTitles(Activity wizard) {
        RecyclerView list = wizard.findViewById(R.id.provider_list);
        // The RecyclerView has child views only after measure and layout; 480 by 2000 pixels
        // leaves room for the items these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void providerListShowsTheServedAccountsSearchesAndGoesOnWithTheChosenOne() throws Exception {
        serve(ACCOUNTS);
        Activity wizard = startWizard();
        // Only complete <account> elements become items.
        assertEquals(List.of("Alpha Telecom", "Beta Voice", "alphanet"), shownTitles(wizard));

        EditText search = wizard.findViewById(R.id.wizard_search);
        // Search matches titles regardless of case, so ALPHA finds both Alpha Telecom and
        // alphanet.
        search.setText("ALPHA");
        assertEquals(List.of("Alpha Telecom", "alphanet"), shownTitles(wizard));
        search.setText("voice");
        assertEquals(List.of("Beta Voice"), shownTitles(wizard));
        search.setText("");
        assertEquals(3, shownTitles(wizard).size());

        RecyclerView list = wizard.findViewById(R.id.provider_list);
        // Child 1 is Beta Voice; choosing it hides the provider list and adds the google_play
        // step.
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.wizard_providers).getVisibility());
        assertTrue(wizard.getSupportFragmentManager().findFragmentByTag("google_play") != null);
    }

    @Test
    public void aRowTappedAfterTheListChangesButBeforeItsLayoutIsIgnored() throws Exception {
        serve(ACCOUNTS);
        Activity wizard = startWizard();
        // The list is laid out once so rows exist. The search then changes the list, and row 0 is
        // clicked before any new layout, so it still shows the old data and the tap must leave the
        // list as it is.
        shownTitles(wizard);
        ((EditText) wizard.findViewById(R.id.wizard_search)).setText("voice");
        ((RecyclerView) wizard.findViewById(R.id.provider_list)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_providers).getVisibility());
    }

    @Test
    public void failedDownloadShowsTheErrorAndAnEmptyList() throws Exception {
        serve(ACCOUNTS);
        // The server is stopped before the wizard starts, so the download fails.
        mServer.stop();
        Activity wizard = startWizard();
        assertEquals(wizard.getString(R.string.can_not_read_providers), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shownTitles(wizard));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.provider_list_empty_text).getVisibility());
    }

    @Test
    public void googlePlayStepShowsWithoutPlayServicesAndStoresTheChosenMode() throws Exception {
        // A mode that is none of the known ones is put back to the default when the step shows.
        SoftphoneGuiContext.instance().incomingCallsMode.set("unknown");
        serve(ACCOUNTS);
        Activity wizard = startWizard();
        // A new SIP account leads to the Google Play step, which shows here without Play Services.
        wizard.findViewById(R.id.new_sip_account).performClick();

        RadioGroup modes = wizard.findViewById(R.id.call_mode_radio_group);
        // The unknown mode was reset: the standard button is checked and the stored value is
        // keepAwake.
        assertEquals(R.id.radio_button_standard, modes.getCheckedRadioButtonId());
        assertEquals("keepAwake", SoftphoneGuiContext.instance().incomingCallsMode.get());
        ((RadioButton) wizard.findViewById(R.id.radio_button_off)).performClick();
        assertEquals("off", SoftphoneGuiContext.instance().incomingCallsMode.get());
        ((RadioButton) wizard.findViewById(R.id.radio_button_standard)).performClick();
        assertEquals("keepAwake", SoftphoneGuiContext.instance().incomingCallsMode.get());

        // Next on this step ends the wizard.
        wizard.findViewById(R.id.wizard_next).performClick();
        assertTrue(wizard.isFinishing());
    }
}
