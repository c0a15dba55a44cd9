/*
 * Robolectric tests of the meetings tab's lists (rooms, join history and recordings) and of the
 * scheduling presenter's room choice. Their data is rooms created through ChimeMeetingHandler and
 * recordings added to MeetingService. Each list is opened by openList, which clicks a navigation
 * item and waits, scrolling to the end each round, until the list holds enough entries. Checks are
 * made on visible texts, on adapter counts and, for a download, on the saved file's bytes.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler;
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleFragmentPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class MeetingListsTest {
    private static final ChimeMeetingHandler HANDLER = ChimeMeetingHandler.getInstance();

    /** A room the user creates through the meeting client; its name is "Meeting ID". */
    private static long createRoom() {
        // A one-element array holds the id because the lambda cannot assign a local. It stays 0 if
        // the callback has not run once the looper is idle.
        long[] id = {0};
        HANDLER.createMeeting(new ChimeMeetingRoom(), (room, info) -> {
            id[0] = room.getId();
            return Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        return id[0];
    }

    /** Opens the meetings tab's navigation item and scrolls its list to the end until it holds count entries. */
    private static RecyclerView openList(HomeActivity activity, int item, int count) throws Exception {
        activity.findViewById(item).performClick();
        RecyclerView[] list = {null};
        // The condition is checked again until it is true. Scrolling to the last entry each round
        // lets the next page of a paged list load, so a count larger than one page can be reached.
        UpcomingMeetingsTest.waitFor(() -> {
            list[0] = AppRunner.find(activity.findViewById(R.id.fragment_view), RecyclerView.class);
            int shown = list[0] == null ? 0 : list[0].getAdapter().getItemCount();
            if (shown > 0) {
                list[0].scrollToPosition(shown - 1);
            }
            return shown >= count;
        });
        return list[0];
    }

    private static void chooseInDialog(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myRoomsShowThePersonalRoomOnceAcrossPagesAndActOnARoom() throws Exception {
        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        // Eleven created rooms plus the personal room make the 12 entries, so the list must span
        // more than one page while showing the personal room only once.
        for (int i = 0; i < 11; i++) {
            createRoom();
        }
        RecyclerView list = openList(activity, R.id.meetings, 12);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        List<String> texts = AppRunner.visibleTexts(list);
        assertEquals(texts.toString(), "User's personal meeting", texts.get(0));

        list.getChildAt(0).performClick();
        // Option 0 of the first room's dialog must put the dial-in PIN into that row's text.
        // Option 1 on the next room must remove it, dropping the count from 12 to 11.
        chooseInDialog(0);
        assertTrue(AppRunner.visibleTexts(list).get(1), AppRunner.visibleTexts(list).get(1).contains("dial-in PIN"));
        String second = AppRunner.visibleTexts(list).get(2);
        list.getChildAt(1).performClick();
        chooseInDialog(1);
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(!AppRunner.visibleTexts(list).contains(second));
    }

    @Test
    public void pullingTheListShowsARoomMadeSinceItLoaded() throws Exception {
        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        RecyclerView list = openList(activity, R.id.meetings, 1);
        long room = createRoom();
        // The pull is done on the list's parent, and the room created after loading must then
        // appear as the third visible text.
        AppRunner.pull((android.view.View) list.getParent());
        assertEquals(AppRunner.visibleTexts(list).toString(), "Meeting " + room, AppRunner.visibleTexts(list).get(2));
    }

    @Test
    public void historyListsTheJoinsNewestFirst() throws Exception {
        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        long first = createRoom();
        long second = createRoom();
        // Id 42 was never created, so its join is expected to be listed as not joined. Three joins
        // at two texts each give six texts, with 42 first because the newest is on top.
        for (long id : new long[]{first, second, 42}) {
            HANDLER.joinMeeting(id, (info, room, attendees, status) -> Unit.INSTANCE);
        }
        List<String> texts = AppRunner.visibleTexts(openList(activity, R.id.history, 3));
        assertEquals(texts.toString(), 6, texts.size());
        assertEquals("42", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).endsWith("not joined"));
        assertEquals("Meeting " + second, texts.get(2));
        assertEquals("Meeting " + first, texts.get(4));
        assertTrue(texts.get(5), texts.get(5).endsWith(" joined") && !texts.get(5).endsWith("not joined"));
    }

    @Test
    public void recordingsListTheRecordingAndDownloadItToAFile() throws Exception {
        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        long room = createRoom();
        byte[] media = new byte[20000];
        // The fixed seed makes the 20000 bytes the same on every run. They must come back
        // unchanged in the file named after the recording's id.
        new Random(1).nextBytes(media);
        String id = MeetingService.addRecording(room, media);
        RecyclerView list = openList(activity, R.id.recordings, 1);
        List<String> texts = AppRunner.visibleTexts(list);
        assertEquals("Meeting " + room, texts.get(0));
        assertTrue(texts.get(1), texts.get(1).endsWith("Available"));

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), id + ".mp4");
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        assertTrue(AppRunner.visibleTexts(list).get(1), AppRunner.visibleTexts(list).get(1).endsWith("saved to " + file.getPath()));
    }

    @Test
    public void refreshingTheSchedulingRoomChoiceReloadsItFromTheFirstPage() {
        MeetingScheduleFragmentPresenter rooms = new MeetingScheduleFragmentPresenter();
        rooms.fetchRoomsSelectionData();
        ShadowLooper.idleMainLooper();
        createRoom();
        // Refreshing after one room was created must reload the choice from its first page, and it
        // is expected to hold two entries.
        rooms.refreshRoomsSelectionData();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rooms.getRoomsSelectionData().getValue().size());
    }
}
