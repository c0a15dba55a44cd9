/*
 * Checks the upcoming-meetings list of the meetings home against events seeded in a fake calendar
 * provider. Before each test the calendar permissions are granted, a calendar with an owner
 * account is inserted and that account is saved as the chosen meetings calendar. Tests then add
 * events, open the tab and poll until the background calendar read arrives. The first test checks
 * filtering by day and by link, and the second opens an event's info and joins its room. The
 * static waitFor also serves the other meeting tests.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.view.View;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.CalendarStore;
import cz.dorvezo.softphone.app.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpcomingMeetingsTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    static final long HOUR = 60 * 60 * 1000L;
    /**
     * An event description holding a meeting link that ends in a ten-digit room number.
     */
    static final String LINK = "Join at https://acme-get-together.biz/1234567890";

    /**
     * Row id of the calendar inserted before each test; new events go into it.
     */
    long calendarId;

    /** The user's Google calendar with the calendar permission allowed. */
    /** The meeting joined outlives its screen, as in the app's process. */
    @After
    public void leaveTheMeeting() {
        // The controller is a singleton, so the meeting a test joined is ended here.
        cz.dorvezo.softphone.chime.controller.MeetingController.getInstance().endMeeting();
        cz.dorvezo.runner.Meetings.closeScreens();
    }

    @Before
    public void calendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarStore.register();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "alice@example.com");
        // The inserted calendar's id is parsed from the returned row URI; the key saved next
        // matches its owner account.
        calendarId = ContentUris.parseId(resolver().insert(CalendarContract.Calendars.CONTENT_URI, values));
        // The meetings' calendar chosen earlier in the meeting settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("calendar", Context.MODE_PRIVATE)
                .edit().putString("calendar_key", "alice@example.com").commit();
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    void addEvent(String title, String description, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        resolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds; the calendars are read off the main thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about two seconds; a condition that never
        // holds doesn't fail here, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs work that the last check may have posted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeListsTodaysMeetingsWithALink() throws Exception {
        long now = System.currentTimeMillis();
        // Standup is later today with a link, and Review started an hour ago and still runs, so
        // both show; Lunch has no link and Next week is seven days out, so both are left out.
        addEvent("Standup", LINK, now + HOUR, now + 2 * HOUR);
        addEvent("Lunch", "No link here", now + 3 * HOUR, now + 4 * HOUR);
        addEvent("Review", LINK, now - HOUR, now + HOUR);
        addEvent("Next week", LINK, now + 7 * 24 * HOUR, now + 7 * 24 * HOUR + HOUR);

        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        View list = activity.findViewById(R.id.upcoming_meetings_view);
        waitFor(() -> AppRunner.visibleTexts(list).contains("Standup"));

        List<String> texts = AppRunner.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Standup"));
        assertTrue(texts.toString(), texts.contains("Review"));
        assertFalse(texts.toString(), texts.contains("Lunch"));
        assertFalse(texts.toString(), texts.contains("Next week"));
    }

    @Test
    public void anUpcomingMeetingShowsItsInfoAndJoins() throws Exception {
        cz.dorvezo.runner.MeetingsUser.addMeeting(calendarId, "Standup", 60, 30);
        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        cz.dorvezo.runner.MeetingsUser.tapUpcoming(activity, R.id.upcoming_meeting_info);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        List<String> info = cz.dorvezo.runner.MeetingsUser.dialogTexts();
        assertEquals(info.toString(), "Standup", info.get(0));
        assertTrue(info.toString(), info.get(1).startsWith("Join at https://acme-get-together.biz/"));

        // The room id is read as the link's last ten characters, which assumes a ten-digit id.
        long room = Long.parseLong(info.get(1).substring(info.get(1).length() - 10));
        cz.dorvezo.runner.MeetingsUser.tapUpcoming(activity, R.id.upcoming_meeting_join);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Once the meeting has started, the room's first attendee on the service must be the user,
        // under the default name.
        cz.dorvezo.runner.Meetings.startedMeeting(activity);
        assertEquals("User", MeetingService.attendees(room).get(0).getName());
    }
}
