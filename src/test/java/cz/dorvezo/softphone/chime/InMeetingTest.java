/*
 * Robolectric tests that join a room through the launcher's meetings tab and then drive the
 * meeting screen's buttons, More menu and bottom sheets. They check both what the screen shows and
 * the state kept by MeetingService, ChimeMedia and the MeetingController singleton. Each test
 * calls join first, which fills the four fields that the helpers and the @After method read. The
 * sheet and texts helpers idle the main looper before they read views, so work posted by a click
 * has run by then.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.Meetings;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** In a meeting of the user's own room: chat, participants, info and share, lock, recording. */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest {
    /**
     * Set by join: the room's id, and the value MeetingService.join returned for Alice, which
     * later calls pass to ChimeMedia as her attendee id.
     */
    private long meetingId;
    private String alice;
    private MeetingActivity meeting;
    private ActivityController<? extends Activity> meetingScreen;

    /**
     * Sounds are made playable before the launcher starts. The room is created and Alice joins
     * before the user enters the id, so the screen opens with Alice already present.
     */
    private void join() throws Exception {
        Meetings.playableSounds();
        Activity home = AppRunner.startLauncher();
        meetingId = MeetingService.addRoom("1", "Team sync", false);
        alice = MeetingService.join(meetingId, "Alice", UserRole.ATTENDEE);
        Meetings.openMeetingsTab(home);
        Meetings.enterMeetingId(home, String.valueOf(meetingId));
        meetingScreen = Meetings.startedMeeting(home);
        // Meetings.startedMeeting hands back the activity's controller; the cast relies on that
        // activity being the meeting screen.
        meeting = (MeetingActivity) meetingScreen.get();
    }

    /** The meeting session outlives its screen: the user leaves it, and the screen goes, after each test. */
    @After
    public void leave() {
        MeetingController.getInstance().endMeeting();
        // The activity is walked down through pause and stop before destroy, the order the
        // lifecycle requires.
        meetingScreen.pause().stop().destroy();
    }

    /** Picks the item of the meeting screen's More menu with this title. */
    private void menu(String title) {
        // Clicking the More button builds a new popup, so the latest popup is the one just opened.
        meeting.findViewById(R.id.more_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            // Hidden items are skipped, so asking for a hidden title ends in the AssertionError
            // below. That is how the lock and recording tests check which of a pair of items is
            // currently offered.
            if (title.contentEquals(items.getItem(i).getTitle()) && items.getItem(i).isVisible()) {
                // The item's listener is called directly rather than clicking a row of the shown
                // popup.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /**
     * Idling lets the fragment transaction started by the click commit before the lookup by tag.
     * An absent tag makes the cast's target null, and requireDialog throws if the fragment has no
     * dialog.
     */
    private View sheet(String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) meeting.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog()
                .getWindow().getDecorView();
    }

    private List<String> texts(View view) {
        ShadowLooper.idleMainLooper();
        return AppRunner.visibleTexts(view);
    }

    @Test
    public void chatSendsKeepsAndLoadsOlderPages() throws Exception {
        join();
        // 35 stored messages plus the one sent below make 36, so the sent one is stored at index
        // 35.
        for (int i = 1; i <= 35; i++) {
            MeetingService.postMessage(meetingId, alice, "Earlier " + i);
        }
        meeting.findViewById(R.id.chat_button).performClick();
        View chat = sheet("ChimeConversationFragment");
        RecyclerView list = chat.findViewById(R.id.conversation_list_view);
        ((EditText) chat.findViewById(R.id.compose_message_view)).setText("Hello all");
        chat.findViewById(R.id.send_message_view).performClick();
        assertTrue(texts(chat).contains("Hello all"));
        int shown = list.getAdapter().getItemCount();
        // After sending, 11 items are expected. Scrolling far past the top must then load exactly
        // one older page of 10, giving 21.
        assertEquals(11, shown);
        list.scrollBy(0, -100000);
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 10, list.getAdapter().getItemCount());
        assertEquals("Hello all", MeetingService.messages(meetingId).get(35));
    }

    @Test
    public void chatFetchesTheMessagesSavedWhileTheScreenWasAway() throws Exception {
        join();
        Meetings.act(meeting, "chat:Hello all");
        Meetings.act(meeting, "away:Alice:While away");
        meeting.findViewById(R.id.chat_button).performClick();
        List<String> texts = texts(sheet("ChimeConversationFragment"));
        // retainAll keeps the list's order, so this also checks that "Hello all" is shown above
        // "While away".
        texts.retainAll(List.of("Hello all", "While away"));
        assertEquals(List.of("Hello all", "While away"), texts);
    }

    @Test
    public void chatMessageFromAnotherNotifiesAndOpensChat() throws Exception {
        join();
        // Alice sends a message on the "chat" topic. The notification it raises is then opened by
        // handing its content intent, taken from the shadow PendingIntent, to onNewIntent, as a
        // tap would.
        ChimeMedia.sendDataMessage(String.valueOf(meetingId), alice, "chat", "{\"id\":\"m1\",\"content\":\"Hi there\",\"timestamp\":1}");
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(shadowOf(meeting.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        meeting.onNewIntent(opened);
        assertTrue(texts(sheet("ChimeConversationFragment")).contains("Hi there"));
    }

    @Test
    public void ownerMutesMakesModeratorAndRemoves() throws Exception {
        join();
        String bob = MeetingService.join(meetingId, "Bob", UserRole.ATTENDEE);
        ShadowLooper.idleMainLooper();
        meeting.findViewById(R.id.participants_button).performClick();
        View sheet = sheet("MeetingParticipantsFragment");
        // Pressing mute on Alice only sends a "mute" data message. Her label changes once
        // ChimeMedia reports her muted, as her own app would do.
        row(sheet, "Alice").findViewById(R.id.participant_mute).performClick();
        ShadowLooper.idleMainLooper();
        List<com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage> sent = ChimeMedia.messages(String.valueOf(meetingId));
        assertEquals("mute", sent.get(sent.size() - 1).getTopic());
        ChimeMedia.mute(String.valueOf(meetingId), alice, true); // Alice's app obeys
        assertTrue(texts(sheet).toString(), texts(sheet).contains("Alice (muted)"));

        row(sheet, "Bob").findViewById(R.id.participant_moderator).performClick();
        assertTrue(texts(sheet).contains("Bob, moderator"));
        // Index 2 is the third attendee, expected to be Bob after Alice and the user.
        assertEquals(UserRole.MODERATOR, MeetingService.attendees(meetingId).get(2).getRole());

        row(sheet, "Alice").findViewById(R.id.participant_kick).performClick();
        assertFalse(texts(sheet).toString(), texts(sheet).contains("Alice (muted)"));
        // After the kick only two attendees are left in the room.
        assertEquals(2, MeetingService.attendees(meetingId).size());

        // Bob, now a moderator, mutes everyone: the user's app mutes itself.
        ChimeMedia.sendDataMessage(String.valueOf(meetingId), bob, "mute", "{\"attendeeId\":\"\"}");
        ShadowLooper.idleMainLooper();
        // The user's mute is read from the controller's LiveData, and the reason is shown in a
        // toast.
        assertTrue(MeetingController.getInstance().isMicMuted().getValue());
        assertEquals("A moderator muted your microphone", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only rows the RecyclerView has laid out are searched. The prefix match lets suffixes such as
     * " (muted)" or ", moderator" follow the name, and the first match wins.
     */
    private View row(View sheet, String name) {
        RecyclerView list = sheet.findViewById(R.id.participants_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.participant_name);
            if (text.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No participant " + name);
    }

    @Test
    public void infoShowsTheRoomAndShareOffersIt() throws Exception {
        join();
        menu("Info");
        // Info is shown in a view of the activity itself, not in a sheet. The button inside the id
        // view copies the id to the clipboard.
        View info = meeting.findViewById(R.id.meeting_info_view);
        assertTrue(texts(info).contains("Team sync"));
        assertTrue(texts(info).contains(String.valueOf(meetingId)));
        AppRunner.find(info.findViewById(R.id.meeting_id_view), android.widget.Button.class).performClick();
        assertEquals(String.valueOf(meetingId), meeting.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());

        menu("Share meeting");
        // Share starts a chooser; the real share intent is its EXTRA_INTENT, with the id in its
        // text.
        Intent chooser = shadowOf(meeting).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(meetingId)));
    }

    @Test
    public void lockAndUnlockChangeTheMenuAndTheRoom() throws Exception {
        join();
        menu("Lock meeting");
        // Idling after each choice lets the room's reply arrive before the next choice is made.
        // The final call passes only if "Lock meeting" is visible again.
        ShadowLooper.idleMainLooper();
        assertTrue(MeetingController.getInstance().getMeetingRoom().getValue().getLockedMeetingSession());
        menu("Unlock meeting");
        ShadowLooper.idleMainLooper();
        assertFalse(MeetingController.getInstance().getMeetingRoom().getValue().getLockedMeetingSession());
        menu("Lock meeting");
    }

    @Test
    public void aRefusedUnlockShowsTheServicesMessageAndKeepsTheLock() throws Exception {
        join();
        menu("Lock meeting");
        menu("Unlock meeting"); // before the lock's answer, with the room's old version
        ShadowLooper.idleMainLooper();
        // The lock is kept, so "Unlock meeting" must still be offered.
        assertEquals("The meeting was changed meanwhile, try again", ShadowToast.getTextOfLatestToast());
        assertTrue(MeetingController.getInstance().getMeetingRoom().getValue().getLockedMeetingSession());
        menu("Unlock meeting");
    }

    @Test
    public void recordingStartsAndStopsWithItsState() throws Exception {
        join();
        View screen = meeting.getWindow().getDecorView();
        menu("Record meeting");
        assertTrue(texts(screen).contains("Recording"));
        // Choosing the leave dialog's positive button brings up a second dialog about the running
        // recording. Dismissing that dialog keeps the meeting open.
        Meetings.leaveDialog(meeting, android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Recording in progress"));
        ShadowDialog.getLatestDialog().dismiss();
        menu("Stop recording");
        assertFalse(texts(screen).contains("Recording"));
        menu("Record meeting");
        // The one-element array lets the callback store a value that a lambda could not assign to
        // a local. After one stop and a restart, page 0 is expected to hold exactly one recording.
        List<cz.dorvezo.softphone.chime.data.ChimeRecording>[] recordings = new List[1];
        cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler.getInstance().getRecordings(0, (page, info, status) -> {
            recordings[0] = java.util.Arrays.asList(page);
            // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, recordings[0].size());
    }
}
