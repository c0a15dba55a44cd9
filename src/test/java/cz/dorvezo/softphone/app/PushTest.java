/*
 * Feeds push messages to PushMessagingService and checks the notifications it posts; PushAlert
 * parsing is also tested on its own. A missed-call alert with a caller is shown on the
 * missed-calls channel. Messages that lack a field their alert needs, or lack an alert, post
 * nothing. Parsing names the caller from the contacts provider when the permission is granted, and
 * an alert text that is not a known alert string is shown as sent.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.firebase.messaging.RemoteMessage;

import cz.dorvezo.app.Application;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.notification.channel.ChannelIntent;
import cz.dorvezo.softphone.notification.channel.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Read once per test instance, from the application Robolectric sets up for that test.
     */
    private final NotificationManager manager =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /**
     * keyValues is read in pairs, key then value, so push("alert", "x", "c", "y") adds alert=x and
     * c=y. An odd count makes the last read go past the end of the array.
     */
    private static RemoteMessage push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("server@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    private List<Notification> receive(RemoteMessage message) throws Exception {
        AppRunner.startLauncher();
        // The message goes straight to onMessageReceived on a service set up by Robolectric. Every
        // notification the manager holds is returned, including any posted by an earlier receive
        // in the same test.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(message);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void missedCallPushShowsTheCallerOnTheMissedCallsChannel() throws Exception {
        List<Notification> shown = receive(push("alert", "incoming_call_missed", "c", "alice@sip.example", "s", "stream-7"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(Application.getService(ChannelManager.class).getChannelIdFor(ChannelIntent.CALL_MISSED),
                notification.getChannelId());
        assertEquals("Missed call from alice", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithoutItsRequiredFieldShowsNothing() throws Exception {
        // There are three cases: a missed-call alert with no "c", an expired-account alert with no
        // "account", and a message with a caller but no "alert" key.
        assertTrue(receive(push("alert", "incoming_call_missed", "s", "stream-7")).isEmpty());
        assertTrue(receive(push("alert", "push_account_expired")).isEmpty());
        assertTrue(receive(push("c", "alice")).isEmpty());
    }

    @Test
    public void callerIsNamedFromThePhoneContacts() throws Exception {
        AppRunner.startLauncher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering PhoneBook under the contacts authority makes it the provider that
        // caller-name queries reach.
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        // The caller "100@pbx" is matched on the last path segment "100" and named from the fake
        // book; the selector is taken from "s_elsewhere", not "s".
        PushAlert alert = PushAlert.Companion.parse("incoming_call_answered_elsewhere", push("c", "100@pbx", "s_elsewhere", "stream-9"));
        assertEquals(PushAlert.AlertType.CALL_ANSWERED_ELSEWHERE, alert.getType());
        assertEquals("Call from Bob Novak answered elsewhere", alert.getMessage());
        assertEquals("stream-9", alert.getSelector());
    }

    @Test
    public void alertWithoutAStringIsShownAsSent() throws Exception {
        AppRunner.startLauncher();
        // An empty message is enough because this text needs no fields.
        PushAlert alert = PushAlert.Companion.parse("Your credit is low", push());
        assertEquals(PushAlert.AlertType.DEFAULT, alert.getType());
        assertEquals("Your credit is low", alert.getMessage());
        // The expired-account text takes the user name from the "account" key.
        assertEquals("Account bob has expired", PushAlert.Companion.parse("push_account_expired", push("account", "bob")).getMessage());
    }

    /** The phone book with one contact, numbered 100. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row holds one value, so the projection must have exactly one column; any number
         * other than 100 gives an empty cursor, meaning no match.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("100")) {
                cursor.addRow(new Object[]{"Bob Novak"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
