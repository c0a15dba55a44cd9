/*
 * Robolectric tests cover the meeting calendar rules. One rule is how a meeting id is read from an
 * event's description, and how a scheduled meeting's description is built and read back. Other
 * tests check the provider built for an activity: overlap and date-range queries that merge events
 * from a local calendar and an external Office 365 calendar, scheduling without an account
 * calendar, and releasing the Office 365 provider during a lookup. Answers from the provider
 * arrive through callbacks, so each test waits on a flag or list that the callback fills.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProvider;
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProviders;
import cz.dorvezo.softphone.chime.calendar.data.CalendarType;
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent;
import cz.dorvezo.softphone.chime.calendar.providers.Office365CalendarProvider;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData;
import cz.dorvezo.softphone.chime.data.PasswordRequiredType;
import cz.dorvezo.softphone.chime.role.UserRole;
import cz.dorvezo.softphone.chime.utils.MeetingScheduleUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {
    static final long HOUR = UpcomingMeetingsTest.HOUR;

    static ChimeCalendarEvent event(String description) {
        // Ids, account and title are fixed, and both dates are now, so only the description
        // differs between events.
        return new ChimeCalendarEvent("1", "1", "a", "t", description, new Date(), new Date(), null);
    }

    @Test
    public void aMeetingCarriesAGetTogetherLinkEndingInTenDigits() {
        assertEquals("1234567890", event(UpcomingMeetingsTest.LINK).getMeetingId());
        // The id must be exactly ten digits on an https link: a nine-digit path, an http scheme
        // and a null description are all not meeting events.
        assertFalse(event("https://acme-get-together.biz/123456789").isMeetingEvent());
        assertFalse(event("http://acme-get-together.biz/1234567890").isMeetingEvent());
        assertFalse(event(null).isMeetingEvent());
        assertNull(event("no link").getMeetingId());
    }

    @Test
    public void aScheduledMeetingsDescriptionKeepsTheUsersTextAndLinksItsRoom() {
        ChimeScheduleMeetingData data = new ChimeScheduleMeetingData(new ChimeMeetingRoom(1000000042L, 1, "Team", "", 0, "",
                PasswordRequiredType.NotRequired, new String[0], false, UserRole.OWNER, false, false, null, ""),
                "Planning", "Agenda: budget", new Date(), new Date());
        // The description is built from the schedule data and then parsed back. This shows the
        // user's text and the room's id both survive the round trip.
        ChimeCalendarEvent event = event(MeetingScheduleUtilsKt.getMeetingEventDescription(data));
        assertEquals("Agenda: budget", event.getUserDescription());
        assertEquals("1000000042", event.getMeetingId());
    }

    @Test
    public void overlapQueryFindsConflictsInEverySignedInCalendar() throws Exception {
        long now = System.currentTimeMillis();
        UpcomingMeetingsTest google = new UpcomingMeetingsTest();
        google.calendar();
        // The query window is now to now+1h. Google overlap starts at +0.5h and Office inside runs
        // from +0.25h to +0.5h, so both fall in it. Google later, at +3h, and Office earlier,
        // ending at -1h, do not.
        google.addEvent("Google overlap", "", now + HOUR / 2, now + 2 * HOUR);
        google.addEvent("Google later", "", now + 3 * HOUR, now + 4 * HOUR);
        ExternalCalendars.logIn(CalendarType.OFFICE_365);
        String office = ExternalCalendars.addCalendar(CalendarType.OFFICE_365, "Office", "bob@example.com");
        ExternalCalendars.addEvent(CalendarType.OFFICE_365, office, "Office inside", "", new Date(now + HOUR / 4), new Date(now + HOUR / 2));
        ExternalCalendars.addEvent(CalendarType.OFFICE_365, office, "Office earlier", "", new Date(now - 2 * HOUR), new Date(now - HOUR));

        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).create().get();
        ChimeCalendarProvider provider = ChimeCalendarProviders.Companion.createProviderInterface(owner);
        List<ChimeCalendarEvent> found = new ArrayList<>();
        boolean[] done = {false};
        provider.getOverlapEvents(new Date(now), new Date(now + HOUR), events -> {
            found.addAll(events);
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // The callback sets done once it has handed over its events, and the wait holds the test
        // until then.
        UpcomingMeetingsTest.waitFor(() -> done[0]);

        // A TreeSet sorts the titles, so the expected string doesn't depend on which calendar
        // answers first.
        TreeSet<String> titles = new TreeSet<>();
        found.forEach(e -> titles.add(e.getTitle()));
        assertEquals("[Google overlap, Office inside]", titles.toString());
    }

    static ChimeCalendarProvider provider() {
        return ChimeCalendarProviders.Companion.createProviderInterface(Robolectric.buildActivity(FragmentActivity.class).create().get());
    }

    @Test
    public void anEmptyAccountsEventsComeFromEveryCalendar() throws Exception {
        long now = System.currentTimeMillis();
        UpcomingMeetingsTest google = new UpcomingMeetingsTest();
        google.calendar();
        google.addEvent("Standup", "", now + HOUR, now + 2 * HOUR);
        List<ChimeCalendarEvent> found = new ArrayList<>();
        // An empty account string is meant to query every calendar rather than none. The window,
        // now to now+3h, holds the one Standup event.
        provider().getEventsWithinDates("", new Date(now), new Date(now + 3 * HOUR), events -> {
            found.addAll(events);
            return kotlin.Unit.INSTANCE;
        });
        UpcomingMeetingsTest.waitFor(() -> !found.isEmpty());
        assertEquals(1, found.size());
    }

    @Test
    public void schedulingWithoutTheAccountsCalendarAnswersNull() throws Exception {
        boolean[] answered = {false};
        provider().getUIInterface().scheduleEvent(event(""), scheduled -> {
            // The flag is set true only for a null answer, since no account calendar has been set
            // up.
            answered[0] = scheduled == null;
            return kotlin.Unit.INSTANCE;
        });
        UpcomingMeetingsTest.waitFor(() -> answered[0]);
        assertTrue(answered[0]);
    }

    /** Released while it looks the scheduled event up, the Office 365 provider answers no one. */
    @Test
    public void releasingWhileTheScheduledEventIsLookedUp() throws Exception {
        ExternalCalendars.logIn(CalendarType.OFFICE_365);
        String office = ExternalCalendars.addCalendar(CalendarType.OFFICE_365, "Office", "bob@example.com");
        ExternalCalendars.addEvent(CalendarType.OFFICE_365, office, "Planning", UpcomingMeetingsTest.LINK, new Date(), new Date());
        // The provider is made with no activity, so only its own lookup and release paths run.
        Office365CalendarProvider office365 = new Office365CalendarProvider(null);
        Throwable[] crash = {null};
        // The handler catches any exception that escapes on this thread and records it, instead of
        // letting it end the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        office365.onScheduleEvent(event(UpcomingMeetingsTest.LINK));
        office365.onEventScheduled(scheduled -> kotlin.Unit.INSTANCE);
        // Release is queued on the main looper rather than called directly. It runs only when the
        // looper is next run, while the lookup begun by onScheduleEvent may still be under way.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(office365::release);
        UpcomingMeetingsTest.waitFor(() -> crash[0] != null);
        // Resetting the handler to null means later tests on this thread fall back to the default
        // uncaught-exception handling.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }
}
