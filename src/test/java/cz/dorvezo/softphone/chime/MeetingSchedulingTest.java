/*
 * Drives scheduling a meeting from the meetings tab and checks the result in the calendar
 * provider. Before each test a fake calendar store is registered, the user's calendar is fetched
 * and one room is added on the meeting service. The first test goes from the missing-calendar-app
 * dialog to installing the app, filling in the form and answering the app's request, then reads
 * the event back. The second seeds a clashing event and expects a conflict dialog, with no
 * hand-off to the app.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CalendarContract;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.CalendarApp;
import cz.dorvezo.runner.CalendarStore;
import cz.dorvezo.runner.MeetingsUser;
import cz.dorvezo.softphone.app.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeetingSchedulingTest {
    /**
     * Id of the user's calendar, used to seed meetings and to limit the event query.
     */
    long calendarId;
    /**
     * Id of the room added before each test; the scheduled event's description must name it.
     */
    long room;

    @Before
    public void calendarAndRoom() {
        CalendarStore.register();
        calendarId = MeetingsUser.calendar();
        // The room is added per test, so each test has its own id to look for.
        room = MeetingService.addRoom("1", "Team room", false);
    }

    @Test
    public void schedulingAddsTheEventToTheCalendarThroughItsAppAndShowsSuccess() throws Exception {
        HomeActivity home = MeetingsTabTest.openMeetingsTab();
        // A click on a disabled button does nothing, so the test polls until the button is
        // enabled.
        MeetingsUser.waitFor(() -> home.findViewById(R.id.schedule_meeting_button).isEnabled());
        home.findViewById(R.id.schedule_meeting_button).performClick();
        MeetingsUser.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(MeetingsUser.dialogTexts().toString(),
                MeetingsUser.dialogTexts().contains("Scheduling a meeting needs the Google Calendar app."));
        // While the check is on, starting an activity that no installed app resolves throws, so
        // the review button's click must not launch an unresolvable intent; the check is switched
        // off again for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.review_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        CalendarApp.install();
        Activity schedule = MeetingsUser.openScheduling(home);
        MeetingsUser.schedule(schedule, "Planning", 120, 45);
        // Answers the request that the screen sent to the calendar app; the completion layout
        // waits on this answer.
        CalendarApp.answer(schedule);
        MeetingsUser.waitFor(() -> schedule.findViewById(R.id.chime_schedule_meeting_complete_layout).isShown());

        assertTrue(AppRunner.visibleTexts(schedule.getWindow().getDecorView()).contains("The meeting is in your calendar"));
        // The second column is computed by the query as the event's length in milliseconds, and
        // the filter keeps only this test's event in the user's calendar.
        try (Cursor event = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"description", "dtend - dtstart"}, "title = 'Planning' AND calendar_id = " + calendarId, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Id: " + room + "\nhttps://meet-get-together.biz/" + room, event.getString(0));
            // The 45 minutes passed to schedule become 45 × 60 × 1000 = 2,700,000 ms between start
            // and end.
            assertEquals(45 * 60 * 1000L, event.getLong(1));
        }
    }

    @Test
    public void anOverlappingEventIsReportedAsAConflict() throws Exception {
        // Read with the same start and length arguments, Standup at 110 for 20 reaches 130, past
        // Planning's start at 120, so the two spans overlap.
        MeetingsUser.addMeeting(calendarId, "Standup", 110, 20);
        CalendarApp.install();
        Activity schedule = MeetingsUser.openScheduling(MeetingsTabTest.openMeetingsTab());
        MeetingsUser.schedule(schedule, "Planning", 120, 30);

        assertTrue(MeetingsUser.dialogTexts().toString(), MeetingsUser.dialogTexts().get(0).startsWith("Overlapping events:\nStandup "));
        // Nothing was started for a result, so the conflict stops the hand-off to the calendar
        // app.
        assertNull(shadowOf(schedule).peekNextStartedActivityForResult());
    }
}
