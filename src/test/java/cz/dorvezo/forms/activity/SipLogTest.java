/*
 * Robolectric tests of the SIP log screen and its share flow, driven from the launcher's menu.
 * Each test starts a local LogServer and stops it afterwards. Helpers open the log screen, read
 * its pages, collect the share chooser's extra entries, answer the resulting dialogs and poll the
 * main looper until a condition holds. The tests cover page contents and refresh, uploading the
 * log with a description, the empty-description and unreachable-server failures, saving to
 * Documents, a failed save, a refused storage permission, and the chooser entries left when a
 * GuiContext flag is cleared.
 */
package cz.dorvezo.forms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.server.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SipLogTest {
    private LogServer server;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps each authority's folders for the process; Robolectric gives every
        // test new folders in the same process.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Each test gets a fresh server; the upload tests point GuiContext's uploadLogUrl at it.
        server = LogServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sipLogScreenShowsTheLogsAndRefreshClearsTheEngineLog() throws Exception {
        SipLogActivity screen = openSipLog();
        // Page 1 carries the package and version lines, page 2 the "SIP" heading, and page 3 the
        // engine log.
        String device = page(screen, 1);
        assertTrue(device, device.contains("Package: cz.dorvezo.gui.softphone\nVersion: 1.0 (1)"));
        assertEquals("SIP", page(screen, 2));
        assertTrue(page(screen, 3), page(screen, 3).contains("engine: New installation, unique id"));

        // The cleared engine log is awaited by polling before the empty-log text is checked.
        shadowOf(screen).clickMenuItem(R.id.menu_sip_log_refresh);
        waitFor(() -> !page(screen, 3).contains("engine:"));
        assertEquals("The SIP log is empty.", page(screen, 3));
    }

    @Test
    public void sendReachesTheLogServerWithTheDescription() throws Exception {
        // The upload must target this test's server before the share entry is opened.
        GuiContext.instance().uploadLogUrl.set(server.url());
        openShareDialog(0);
        AlertDialog dialog = answer("It drops calls", DialogInterface.BUTTON_POSITIVE);
        // The check requires a newer dialog than the input one, so the input dialog, which is
        // still current, cannot satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && texts().contains("Log sent"));
        // The first recorded upload holds exactly the typed text, the log body and the app's
        // User-Agent prefix.
        assertEquals("It drops calls", server.uploads.get(0).description);
        assertTrue(server.uploads.get(0).log.contains("Package: cz.dorvezo.gui.softphone"));
        assertTrue(server.uploads.get(0).userAgent.startsWith("Softphone/1.0"));
    }

    @Test
    public void emptyDescriptionAndUnreachableServerEndInTheFailedDialog() throws Exception {
        GuiContext.instance().uploadLogUrl.set(server.url());
        openShareDialog(0);
        // An empty description should end in the failed dialog without any upload reaching the
        // server.
        AlertDialog empty = answer("", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() != empty && texts().contains("Log not sent"));
        assertTrue(server.uploads.isEmpty());

        String url = server.url();
        // Stopping the server while keeping its URL makes the upload target unreachable.
        server.stop();
        GuiContext.instance().uploadLogUrl.set(url);
        openShareDialog(0);
        AlertDialog unreachable = answer("It drops calls", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() != unreachable && texts().contains("Log not sent"));
    }

    @Test
    public void saveWritesTheLogUnderTheGivenName() throws Exception {
        // The save writes to shared storage, so the permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openShareDialog(1);
        AlertDialog dialog = answer("my-log.txt", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && texts().contains("Saved"));
        // The file is expected in the public Documents folder under exactly the typed name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "my-log.txt");
        assertTrue(texts().contains("The log was saved to " + file.getParent() + "."));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Package: cz.dorvezo.gui.softphone"));
    }

    @Test
    public void saveErrorAndRefusedPermissionReachTheirDialogs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openShareDialog(1);
        // A name inside a folder that does not exist makes the write fail, and the error dialog
        // quotes that name.
        AlertDialog dialog = answer("no-such-folder/log.txt", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && texts().contains("The log could not be saved as no-such-folder/log.txt."));

        // With the permission now denied, answering starts Permission.RequestActivity instead of
        // saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openShareDialog(1);
        answer("log.txt", DialogInterface.BUTTON_POSITIVE);
        // This runs the queued main-thread work, so the permission request activity has been
        // started before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Permission.RequestActivity asking = Robolectric.buildActivity(Permission.RequestActivity.class, request).setup().get();
        // The last request is answered with a denial, using the request's own code so that the
        // result matches it.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> texts().contains("The log cannot be saved without the storage permission."));
    }

    @Test
    public void withoutSendToDorvezoTheLabelledSaveEntryIsOffered() throws Exception {
        // With this flag false, the chooser is expected to offer the save entry alone.
        GuiContext.instance().showDorvezo.set(false);
        Intent[] entries = shareEntries();
        assertEquals(1, entries.length);
        assertEquals("Save…", ((LabeledIntent) entries[0]).getNonLocalizedLabel().toString());
        // The ACTION_STATE extra selects the save action; 0 is the default returned when the extra
        // is absent.
        assertEquals(ShareSipLogActivity.SAVE_SIP_LOG, entries[0].getIntExtra(ShareSipLogActivity.ACTION_STATE, 0));
    }

    private static SipLogActivity openSipLog() throws Exception {
        Activity launcher = AppRunner.startLauncher();
        shadowOf(launcher).clickMenuItem(cz.dorvezo.gui.softphone.R.id.menu_sip_log);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        SipLogActivity screen = Robolectric.buildActivity(SipLogActivity.class, intent).setup().get();
        // The pages are added after setup, so the screen counts as ready only once six child views
        // exist.
        waitFor(() -> ((LinearLayout) screen.findViewById(R.id.sip_log_pages)).getChildCount() == 6);
        return screen;
    }

    /** The extra entries of the share chooser that the SIP log screen opens. */
    private static Intent[] shareEntries() throws Exception {
        SipLogActivity screen = openSipLog();
        shadowOf(screen).clickMenuItem(R.id.menu_sip_log_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share menu item must start a chooser; its EXTRA_INITIAL_INTENTS are the app's own
        // entries.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class);
    }

    /** Picks the chooser's entry (0 send, 1 save) and shows its dialog. */
    private static Activity openShareDialog(int entry) throws Exception {
        Intent intent = shareEntries()[entry];
        // Launching ShareSipLogActivity with the entry's intent is what shows the input dialog
        // that answer acts on.
        return Robolectric.buildActivity(ShareSipLogActivity.class, intent).setup().get();
    }

    /** Types into the shown dialog's field and presses the button. */
    private static AlertDialog answer(String text, int button) {
        // This acts on the newest dialog, so it must run right after the input dialog appears.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // It takes the first EditText found depth-first in the dialog's views.
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(text);
        dialog.getButton(button).performClick();
        // Idling lets the click's posted work run before the caller checks dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        // Callers keep this dialog so they can wait until a different, newer one is shown.
        return dialog;
    }

    private static String page(SipLogActivity screen, int index) {
        LinearLayout pages = screen.findViewById(R.id.sip_log_pages);
        // Each page is a TextView child of sip_log_pages, read in child order.
        return ((TextView) pages.getChildAt(index)).getText().toString();
    }

    private static java.util.List<String> texts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is searched; earlier dialogs are ignored.
        return AppRunner.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // The search checks the view itself, then each child subtree in order, and returns null
        // when nothing matches.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls at most 500 times with 10 ms sleeps, so roughly 5 s plus idling. It idles the
        // main looper between checks so posted results are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final recheck passes a condition that became true on the last idle, and otherwise
        // fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
