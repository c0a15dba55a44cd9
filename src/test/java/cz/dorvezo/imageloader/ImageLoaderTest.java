/*
 * Robolectric tests that images reach their views through the image loader. The first two register
 * a contact whose photo is a PNG in the app's files, receive a call from that contact's address
 * and hang it up. They then poll the main looper until the history list's avatar or a posted
 * notification's large icon carries the image. The third test starts two previews on one ImageView
 * and checks that only the later one reports back and ends up shown.
 */
package cz.dorvezo.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.PhoneContacts;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;
import cz.dorvezo.softphone.history.HistoryListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void theHistoryListShowsTheCallersContactPhoto() throws Exception {
        Activity activity = AppRunner.startLauncher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        File photo = new File(activity.getFilesDir(), "ann.png");
        // The 8-pixel width lets the final assertion tell the loaded photo apart from any
        // placeholder.
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The contact's SIP address matches the caller of the next call, which links the call's
        // history entry to this photo.
        PhoneContacts.register().add("Ann", "sip:ann@127.0.0.1", false, Uri.fromFile(photo).toString());
        CallEvent call = SipEngine.receiveCall("sip", "sip:ann@127.0.0.1", "Ann");
        // The call is hung up at once, so the history holds one call from the registered contact.
        Instance.Calls.hangup(call);
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        // The tab is found by its position in TabOrder, so the test follows the app's own tab
        // order.
        tabs.getTabAt(new TabOrder().indexOf(Tab.HISTORY)).view.performClick();
        ShadowLooper.idleMainLooper();
        HistoryListView list = activity.findViewById(R.id.history_list);
        ListAdapter adapter = list.getAdapter();
        // Building row 0 through the adapter starts the avatar load for that row's view.
        ImageView avatar = adapter.getView(0, null, list).findViewById(R.id.history_item_avatar);
        Drawable shown = avatar.getDrawable();
        // The loop waits up to 100 × 50 ms for the drawable to differ from the one first shown.
        for (int i = 0; i < 100 && avatar.getDrawable() == shown; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        // A width of 8 proves the drawable is the contact photo.
        assertEquals(8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theMissedCallNotificationShowsTheCallersPhoto() throws Exception {
        Activity activity = AppRunner.startLauncher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        File photo = new File(activity.getFilesDir(), "ann.png");
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhoneContacts.register().add("Ann", "sip:ann@127.0.0.1", false, Uri.fromFile(photo).toString());
        Instance.Calls.hangup(SipEngine.receiveCall("sip", "sip:ann@127.0.0.1", "Ann"));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // A notification may be posted before the photo is ready, so the test polls until any
        // notification has a large icon.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().stream()
                .noneMatch(n -> n.getLargeIcon() != null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.getLargeIcon() != null));
    }

    @Test
    public void aNewPreviewForAViewCancelsTheEarlierOne() throws Exception {
        Activity activity = AppRunner.startLauncher();
        // The two PNGs are 8 and 4 pixels wide, so the view's final width shows which load won.
        for (int width : new int[] {8, 4}) {
            try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), width + ".png"))) {
                Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ImageView view = new ImageView(activity);
        ImageLoader loader = new ImageLoader(Glide.with(activity));
        List<Boolean> results = new ArrayList<>();
        // Both previews target the same view, and the second starts immediately after the first
        // without the looper being idled.
        loader.loadPreview(new File(activity.getFilesDir(), "8.png"), null, view, null, null, (v, ok) -> results.add(ok));
        loader.loadPreview(new File(activity.getFilesDir(), "4.png"), null, view, null, null, (v, ok) -> results.add(ok));
        // The loop waits up to 60 × 50 ms for a second callback; the assertion below expects none
        // to come.
        for (int i = 0; i < 60 && results.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one successful callback arrives; the cancelled first preview reports nothing.
        assertEquals(List.of(true), results);
        // A width of 4 shows the view holds the second image.
        assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
