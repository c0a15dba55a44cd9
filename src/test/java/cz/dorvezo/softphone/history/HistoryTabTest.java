/*
 * Drives the history tab of HomeActivity end to end. Calls go through the library's Instance.Calls
 * and SipEngine, the tab is opened by clicking it, and each CallLogGroup row of the list's adapter
 * is read as its title plus " missed" when flagged. The tests cover newest-first order and live
 * updates, missed-call notifications, names from phone contacts, the filter popup and search,
 * calling back and the detail screen, deleting with protected recordings, and a Broadsoft server's
 * log with swipe reload. Each step that changes history is followed by settle so the batched
 * change reports reach the list.
 */
package cz.dorvezo.softphone.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.app.Application;
import cz.dorvezo.event.EventAggregator;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;
import cz.dorvezo.softphone.call.CallActivity;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.history.fragment.BroadsoftHistoryFragment;
import cz.dorvezo.softphone.history.fragment.HistoryFragment;
import cz.dorvezo.softphone.history.model.CallLogGroup;
import cz.dorvezo.softphone.notification.channel.ChannelIntent;
import cz.dorvezo.softphone.notification.channel.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    /**
     * Set by openHistoryTab; list, row and rows read views from it, so they need that call first.
     */
    private HomeActivity activity;

    /** Runs what is due, then what comes within ms, and lets the core's reports through the batching. */
    private static void settle(long ms) {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(EventAggregator.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Incoming calls ring through SipEngine.receiveCall and outgoing ones are placed; either way
     * the call is hung up, and an incoming call left unanswered becomes a missed call.
     */
    private static CallEvent call(boolean incoming, String uri, String name, boolean answer) {
        CallEvent call = incoming ? SipEngine.receiveCall("sip", uri, name) : Instance.Calls.place("sip", uri);
        if (answer) {
            Instance.Calls.answer(call);
        }
        Instance.Calls.hangup(call);
        // Idling after the hangup lets its work finish before the next call, so calls enter the
        // history in the order they are made.
        ShadowLooper.idleMainLooper();
        return call;
    }

    private Fragment openHistoryTab() throws Exception {
        activity = (HomeActivity) AppRunner.startLauncher();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        // The tab's index comes from TabOrder, so the click follows the configured tab order;
        // settle(0) then lets the fragment switch and the first load finish.
        tabs.getTabAt(new TabOrder().indexOf(Tab.HISTORY)).view.performClick();
        settle(0);
        // This is a HistoryFragment normally, and a BroadsoftHistoryFragment when the Broadsoft
        // server was started first, as the last test shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static long missedCallNotifications() {
        // Counts only notifications posted on the channel that ChannelManager assigns to
        // CALL_MISSED.
        String channel = Application.getService(ChannelManager.class).getChannelIdFor(ChannelIntent.CALL_MISSED);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(notification -> channel.equals(notification.getChannelId())).count();
    }

    private ListAdapter list() {
        return ((HistoryListView) activity.findViewById(R.id.history_list)).getAdapter();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Each adapter item is a CallLogGroup; missed groups gain the " missed" suffix, as in
            // "Carol missed".
            CallLogGroup group = (CallLogGroup) list().getItem(i);
            rows.add(group.getTitle() + (group.getMissed() ? " missed" : ""));
        }
        return rows;
    }

    private View row(int position) {
        // Returns a fresh row view from the adapter (convertView is null), not the one on screen;
        // the tests click it and its info button.
        return list().getView(position, null, activity.findViewById(R.id.history_list));
    }

    private static void choose(Fragment fragment, String title) {
        // Inflates the fragment's options menu into a RoboMenu and selects each item whose title
        // equals the given text; with no match nothing is selected.
        RoboMenu menu = new RoboMenu(fragment.requireContext());
        fragment.onCreateOptionsMenu(menu, fragment.requireActivity().getMenuInflater());
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                fragment.onOptionsItemSelected(menu.getItem(i));
            }
        }
    }

    /**
     * Clicks a button of the newest dialog, which must be an AlertDialog, then settles so the
     * dialog's action reaches the list.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(0);
    }

    @Test
    public void listsTheCallsNewestFirstAndFollowsNewOnes() throws Exception {
        AppRunner.startLauncher();
        call(true, "sip:bob@127.0.0.1", "Bob", true);
        call(true, "sip:carol@127.0.0.1", "Carol", false);
        call(false, "sip:alice@127.0.0.1", null, false);
        // Only Carol's unanswered incoming call raised a missed-call notification; Alice's
        // unanswered outgoing call did not.
        assertEquals(1, missedCallNotifications());

        assertTrue(openHistoryTab() instanceof HistoryFragment);
        // Rows are newest first, and Alice's outgoing call is not marked missed.
        assertEquals(List.of("sip:alice@127.0.0.1", "Carol missed", "Bob"), rows());
        // Opening the tab clears both the missed-call notifications and the missed count.
        assertEquals(0, missedCallNotifications());
        assertEquals(0, SoftphoneGuiContext.instance().missedCount.get());

        call(true, "sip:dave@127.0.0.1", "Dave", false);
        // The open list follows a call made afterwards, which lands at the top.
        settle(0);
        assertEquals("Dave missed", rows().get(0));
    }

    @Test
    public void callersInThePhoneContactsAreNamed() throws Exception {
        AppRunner.startLauncher();
        // Granted so the app may read the contact registered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        cz.dorvezo.runner.PhoneContacts.register().add("Dave Smith", "sip:dave@127.0.0.1", false, null);
        // The call carries no name, so both the notification and the row take the contact's name.
        call(true, "sip:dave@127.0.0.1", null, false);
        assertEquals("Missed call from Dave Smith", shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification("missed_call", 0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        openHistoryTab();
        assertEquals(List.of("Dave Smith missed"), rows());
    }

    @Test
    public void filterAndSearchNarrowTheList() throws Exception {
        AppRunner.startLauncher();
        call(true, "sip:bob@127.0.0.1", "Bob", false);
        call(true, "sip:carol@127.0.0.1", "Carol", true);
        call(false, "sip:bobby@127.0.0.1", null, false);
        HistoryFragment history = (HistoryFragment) openHistoryTab();

        TextView filter = activity.findViewById(R.id.home_history_filter);
        assertTrue(filter.isShown());
        filter.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem missedOnly = popup.getMenu().getItem(1);
        assertEquals("Missed only", missedOnly.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(missedOnly);
        // Bob's call is the only missed one, because Carol answered and bobby's call was outgoing.
        assertEquals(List.of("Bob missed"), rows());
        assertEquals("Missed only", filter.getText().toString());

        // The first item lifts the filter again, so the search runs over all three calls; "BOB"
        // matches Bob's name and bobby's URI regardless of case.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        history.updateQueryString("BOB");
        assertEquals(List.of("sip:bobby@127.0.0.1", "Bob missed"), rows());
        // "carol@" occurs only in Carol's URI.
        history.updateQueryString("carol@");
        assertEquals(List.of("Carol"), rows());
    }

    @Test
    public void rowCallsBackAndOpensItsDetail() throws Exception {
        AppRunner.startLauncher();
        call(true, "sip:carol@127.0.0.1", "Carol", false);
        openHistoryTab();
        // Drops the activities started so far, so the next one read comes from the row click.
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        // Tapping the row calls the party back, and the new call is the first one Instance.Calls
        // lists.
        row(0).performClick();
        CallEvent callBack = Instance.Calls.list()[0];
        assertEquals("sip:carol@127.0.0.1", callBack.getRemoteUser().uri);
        // Lets the call screen start before its intent is read.
        ShadowLooper.idleMainLooper();
        Intent callScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), callScreen.getComponent().getClassName());

        row(0).findViewById(R.id.history_item_info).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the detail screen is built from it here.
        HistoryDetailActivity screen = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        assertEquals("Carol", screen.getTitle().toString());
        assertTrue(AppRunner.visibleTexts(screen.getWindow().getDecorView()).contains("sip:carol@127.0.0.1"));
    }

    @Test
    public void deletesTheCheckedCallsKeepingProtectedRecordingsAndClearsAll() throws Exception {
        AppRunner.startLauncher();
        call(true, "sip:bob@127.0.0.1", "Bob", true);
        // Carol's answered call is recorded with the flag true, which makes hers the recording the
        // later delete keeps; the rows then read Dave, Carol, Bob.
        SipEngine.record(call(true, "sip:carol@127.0.0.1", "Carol", true), true);
        call(true, "sip:dave@127.0.0.1", "Dave", true);
        Fragment history = openHistoryTab();

        choose(history, "Select");
        // In select mode, rows 1 and 2 (Carol and Bob) are checked.
        row(1).performClick();
        row(2).performClick();
        choose(history, "Delete");
        press(DialogInterface.BUTTON_NEGATIVE); // delete unprotected
        // Only Bob's call is removed; Carol's protected recording keeps hers in the list.
        assertEquals(List.of("Dave", "Carol"), rows());

        choose(history, "Clear history");
        // Confirming anyway removes every call, including the protected one.
        press(DialogInterface.BUTTON_POSITIVE); // delete anyway
        assertEquals(List.of(), rows());
    }

    @Test
    public void broadsoftHistoryIsTheServersLogReloadedBySwipe() throws Exception {
        // With the Broadsoft server up before launch, the tab shows the server's log instead of
        // the local history.
        SipEngine.startBroadsoftServer();
        SipEngine.logOnBroadsoftServer("sip", "sip:erin@127.0.0.1", "Erin", true, false);
        BroadsoftHistoryFragment history = (BroadsoftHistoryFragment) openHistoryTab();
        // The first load is still running when the tab opens; settle(SipEngine.SETUP_MS) gives the
        // server time to answer.
        assertTrue(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        settle(SipEngine.SETUP_MS);
        assertEquals(List.of("Erin missed"), rows());

        SipEngine.logOnBroadsoftServer("sip", "sip:frank@127.0.0.1", "Frank", false, true);
        // A swipe reloads from the server, so Frank's new entry appears above Erin's.
        history.onSwipeRefresh();
        settle(SipEngine.SETUP_MS);
        assertEquals(List.of("Frank", "Erin missed"), rows());
    }
}
