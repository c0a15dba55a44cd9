/*
 * Tests the home screen's tabs. The tab count follows TabOrder, and clicking a tab swaps the
 * fragment in the home container and moves the selected flag. The chosen tab is restored after the
 * activity is recreated. TabFragmentHandler is also tested on its own: it reuses a fragment it
 * already holds, gives a BrowserFragment to a tab with a URL and follows an order update. It also
 * accepts a given fragment once, rejects a non-tab fragment and routes back presses to the
 * selected tab.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.browser.BrowserFragment;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.keypad.KeypadFragment;
import cz.dorvezo.softphone.quickdial.QuickDialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void launcherShowsTheTabsAndSwitchesBetweenThem() throws Exception {
        HomeActivity activity = (HomeActivity) AppRunner.startLauncher();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        assertEquals(new TabOrder().size(), tabs.getTabCount());
        // In the default order quick dial comes first, and its fragment is the one shown at
        // launch.
        assertEquals("Quick dial", tabs.getTabAt(0).getText().toString());
        HomeFragment first = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(first instanceof QuickDialFragment);
        assertTrue(first.isSelected());

        tabs.getTabAt(new TabOrder().indexOf(Tab.KEYPAD)).view.performClick();
        HomeFragment second = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(second instanceof KeypadFragment);
        assertEquals(Tab.KEYPAD.tag, second.getTag());
        assertTrue(second.isSelected());
        // Selection is exclusive: the keypad becoming selected clears the flag on the quick-dial
        // fragment.
        assertFalse(first.isSelected());
    }

    @Test
    public void selectedTabSurvivesRecreation() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.home_tabs);
        tabs.getTabAt(new TabOrder().indexOf(Tab.CONTACTS)).view.performClick();

        // recreate rebuilds the activity from saved state; both the selected position and the
        // fragment shown must come back as contacts.
        controller.recreate();
        HomeActivity recreated = controller.get();
        TabLayout recreatedTabs = recreated.findViewById(R.id.home_tabs);
        assertEquals(new TabOrder().indexOf(Tab.CONTACTS), recreatedTabs.getSelectedTabPosition());
        HomeFragment shown = (HomeFragment) recreated.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertEquals(Tab.CONTACTS.tag, shown.getFragmentTag());
        assertTrue(shown.isSelected());
    }

    @Test
    public void heldFragmentIsReusedByTagAndUrlGivesBrowserTab() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        TabFragmentHandler handler = new TabFragmentHandler();
        TabOrder order = new TabOrder();
        handler.createTabs(order);
        HomeFragment quickDial = handler.getTabFragment(0);
        // Calling createTabs again with the same order keeps the same fragment object at position
        // 0.
        handler.createTabs(order);
        assertSame(quickDial, handler.getTabFragment(0));

        // The contacts URL is set before a fresh handler builds its tabs, so that tab becomes a
        // BrowserFragment with the contacts tag.
        SoftphoneGuiContext.instance().contactsTabUrl.set("http://127.0.0.1/contacts");
        TabFragmentHandler fresh = new TabFragmentHandler();
        fresh.createTabs(order);
        HomeFragment contacts = fresh.getTabFragment(order.indexOf(Tab.CONTACTS));
        assertTrue(contacts instanceof BrowserFragment);
        assertEquals(Tab.CONTACTS.tag, contacts.getFragmentTag());

        // After the order is updated with this string, the handler holds no KeypadFragment, while
        // the contacts fragment stays the same object at its index in the updated order.
        order.updateTabOrder("keypad,messages");
        fresh.updateFragmentsOrder(order, "keypad,messages");
        assertNull(fresh.findTabFragment(KeypadFragment.class));
        assertSame(contacts, fresh.getTabFragment(order.indexOf(Tab.CONTACTS)));
    }

    @Test
    public void onlyTabKindsAreAcceptedOnce() {
        TabFragmentHandler handler = new TabFragmentHandler();
        KeypadFragment keypad = new KeypadFragment();
        handler.addTabFragment(keypad);
        // Adding the same keypad twice and then an anonymous HomeFragment subclass leaves one
        // entry: the duplicate is ignored and the plain HomeFragment is not taken as a tab.
        handler.addTabFragment(keypad);
        handler.addTabFragment(new HomeFragment() { });
        assertEquals(1, handler.getTabFragmentsCount());
        assertEquals(0, handler.getFragmentPos(keypad));
    }

    @Test
    public void backGoesToTheTabFirst() {
        TabFragmentHandler handler = new TabFragmentHandler();
        assertFalse("no tab selected: not handled", handler.onBackPressed());
        handler.addTabFragment(new KeypadFragment());
        // Selecting position 0 through onPageSelected is what gives the handler a tab to pass the
        // back press to.
        handler.onPageSelected(0);
        assertTrue("a tab that does not consume it leaves it to the activity", handler.onBackPressed());
    }
}
