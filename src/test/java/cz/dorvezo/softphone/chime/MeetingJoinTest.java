/*
 * Robolectric tests of joining from the meetings tab: by a typed id, the personal room, an instant
 * meeting, and a room that waits for its moderator. Success is judged by the Intent that starts
 * MeetingActivity and by its extras. Failure is judged by toasts and by no such Intent having
 * started. After each test the controller singleton's meeting is ended and the screens are closed.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.Meetings;
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The meetings home joins into MeetingActivity (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class MeetingJoinTest {

    /** The meeting outlives its screen, as in the app's process; each test starts without one. */
    @After
    public void leaveTheMeeting() {
        cz.dorvezo.softphone.chime.controller.MeetingController.getInstance().endMeeting();
        cz.dorvezo.runner.Meetings.closeScreens();
    }


    /**
     * Each started intent is taken off the application's queue while it is read, so one call
     * consumes the starts seen so far. It returns the first intent aimed at MeetingActivity, or
     * null once the queue is empty.
     */
    private static Intent startedMeetingIntent(Activity home) {
        Intent started;
        while ((started = shadowOf(home.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MeetingActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void joiningAKnownIdStartsTheMeetingWithItsExtras() throws Exception {
        Activity home = AppRunner.startLauncher();
        long id = MeetingService.addRoom("owner-1", "Team sync", false);
        MeetingService.join(id, "Alice", UserRole.OWNER);
        Meetings.openMeetingsTab(home);
        // The trailing space checks that an id with surrounding blanks is still accepted.
        Meetings.enterMeetingId(home, id + " ");

        Intent intent = startedMeetingIntent(home);
        ChimeJoinMeetingInfo info = intent.getParcelableExtra(MeetingActivity.EXTRA_MEETING_JOIN_RESPONSE);
        ChimeMeetingRoom room = intent.getParcelableExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO);
        ArrayList<ChimeMeetingAttendee> attendees = intent.getParcelableArrayListExtra(MeetingActivity.EXTRA_MEETING_ATTENDEES);
        assertEquals(String.valueOf(id), info.getMeetingId());
        assertEquals("Team sync", room.getName());
        assertEquals("1", intent.getStringExtra(MeetingActivity.EXTRA_MEETING_SELF_USER_ID));
        // Alice and the user make two attendees, and the user is second, so index 1 carries the
        // joiner's attendee id.
        assertEquals(2, attendees.size());
        assertEquals(info.getAttendeeId(), attendees.get(1).getAttendeeId());
        // The default of true means this fails unless the extra was set to false.
        assertFalse(intent.getBooleanExtra(MeetingActivity.EXTRA_JOIN_AS_MUTED, true));
    }

    @Test
    public void anUnknownIdShowsTheErrorAndAnEmptyOneIsNotSent() throws Exception {
        Activity home = AppRunner.startLauncher();
        Meetings.openMeetingsTab(home);
        Meetings.enterMeetingId(home, "");
        // An empty id sends no request and so shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        Meetings.enterMeetingId(home, "1999999999");
        assertEquals("Meeting 1999999999 does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(startedMeetingIntent(home));
    }

    @Test
    public void thePersonalRoomAndAnInstantMeetingAreJoined() throws Exception {
        Activity home = AppRunner.startLauncher();
        MeetingActivity personal = (MeetingActivity) Meetings.join(home, "personal");
        ChimeMeetingRoom room = personal.getIntent().getParcelableExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO);
        assertTrue(room.getPersonal());
        assertEquals(UserRole.OWNER, room.getMyRole());
        // The personal meeting is left before the instant one is joined.
        Meetings.act(personal, "leave");

        MeetingActivity instant = (MeetingActivity) Meetings.join(home, "instant");
        ChimeMeetingRoom created = instant.getIntent().getParcelableExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO);
        assertFalse(created.getPersonal());
        // The instant meeting is a new room, with an id other than the personal room's.
        assertTrue(created.getId() != room.getId());
        assertTrue(cz.dorvezo.softphone.chime.controller.MeetingController.getInstance().isInMeeting().getValue());
    }

    @Test
    public void aMeetingWaitingForItsModeratorIsJoinedWhenOneArrivesWithTheMutedChoice() throws Exception {
        Activity home = AppRunner.startLauncher();
        long id = MeetingService.addRoom("owner-2", "Board", true);
        Meetings.openMeetingsTab(home);
        Meetings.enterMeetingId(home, String.valueOf(id));
        assertNull(startedMeetingIntent(home));
        // The room was added with the flag set to true, so entering its id shows a dialog instead
        // of starting the meeting.
        CheckBox joinAsMuted = ShadowDialog.getLatestDialog().findViewById(cz.dorvezo.gui.softphone.R.id.join_as_muted);
        joinAsMuted.performClick();

        // Idling for three seconds runs the timed work due by then. Nothing may start before a
        // moderator is present, and the start must follow once one joins.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(startedMeetingIntent(home));
        MeetingService.join(id, "Chair", UserRole.MODERATOR);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = startedMeetingIntent(home);
        assertEquals("Board", ((ChimeMeetingRoom) intent.getParcelableExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO)).getName());
        // The false default makes this pass only if the checkbox click carried through to the
        // extra.
        assertTrue(intent.getBooleanExtra(MeetingActivity.EXTRA_JOIN_AS_MUTED, false));
    }

    @Test
    public void theMeetingIdSetAgainStays() throws Exception {
        cz.dorvezo.softphone.chime.widget.ChimeEditText field = MeetingsTabTest.openMeetingsTab().findViewById(cz.dorvezo.gui.softphone.R.id.meeting_id_view);
        // Setting the same text twice must leave it in place rather than clear it.
        field.setText("1234");
        field.setText("1234");
        assertEquals("1234", field.getText());
    }
}
