package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.Meetings;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    @Test
    public void joiningShowsSelfAndAttendees() throws Exception {
        Meetings.playableSounds();
        Activity home = AppRunner.startLauncher();
        long id = MeetingService.addRoom("owner-1", "Team sync", false);
        MeetingService.join(id, "Alice", UserRole.OWNER);
        MeetingService.join(id, "Bob", UserRole.ATTENDEE);
        Meetings.openMeetingsTab(home);
        Meetings.enterMeetingId(home, String.valueOf(id));
        ActivityController<? extends Activity> meeting = Meetings.startedMeeting(home);
        assertNotNull(meeting);
        List<String> texts = AppRunner.visibleTexts(meeting.get().getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("Alice"));
        assertTrue(texts.toString(), texts.contains("Bob"));
        assertTrue(texts.toString(), texts.contains("User"));
    }
}
