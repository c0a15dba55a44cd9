// The user on the meetings tab, for the runner and the tests (Robolectric has no user): fills
// their phone's Google calendar, taps an upcoming meeting's info or join, and schedules a meeting
// step by step through the app's own screens and the date and time pickers.
package cz.dorvezo.runner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.MeetingService;
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

public class MeetingsUser {
    public static final String ACCOUNT = "user@example.com";
    private static final long MINUTE = 60 * 1000L;
    /** The room each meeting added links, by the meeting's title. */
    private static final java.util.Map<String, Long> ROOMS = new java.util.HashMap<>();

    /** Runs the main looper until the condition holds; the app's threads answer meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user's Google calendar, which the app may read and which is the meetings' calendar
     * chosen in the settings; returns its id.
     */
    public static long calendar() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT);
        long id = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values));
        app.getSharedPreferences("calendar", Context.MODE_PRIVATE).edit().putString("calendar_key", ACCOUNT).commit();
        return id;
    }

    /** An event from start (minutes from now) for minutes, with a link to a new room of another user. */
    public static void addMeeting(long calendarId, String title, long start, long minutes) {
        long room = MeetingService.addRoom("2", title + " room", false);
        ROOMS.put(title, room);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, "Join at https://acme-get-together.biz/" + room);
        values.put(CalendarContract.Events.DTSTART, System.currentTimeMillis() + start * MINUTE);
        values.put(CalendarContract.Events.DTEND, System.currentTimeMillis() + (start + minutes) * MINUTE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** Taps the button of this id on the first upcoming meeting of the meetings home. */
    public static void tapUpcoming(Activity home, int buttonId) throws InterruptedException {
        RecyclerView list = home.findViewById(R.id.upcoming_meetings_view);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(buttonId).performClick();
    }

    /** The texts of the dialog shown last. */
    public static java.util.List<String> dialogTexts() {
        return AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps schedule on the meetings home; returns the scheduling screen it opens. */
    public static Activity openScheduling(Activity home) throws Exception {
        View button = home.findViewById(R.id.schedule_meeting_button);
        waitFor(button::isEnabled);
        button.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        return AppRunner.start(shadowOf(home).getNextStartedActivityForResult().intent);
    }

    /**
     * Picks the first of the user's rooms, a start (minutes from now) with the pickers and a
     * duration, goes on, gives the title and goes on to the calendar's check.
     */
    public static void schedule(Activity schedule, String title, long start, long minutes) throws Exception {
        waitFor(() -> schedule.findViewById(R.id.meeting_room_select_view) != null);
        schedule.findViewById(R.id.meeting_room_select_view).performClick();
        waitFor(() -> pickerList() != null && pickerList().getAdapter().getItemCount() > 0);
        RecyclerView rooms = pickerList();
        rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rooms.layout(0, 0, 480, 800);
        rooms.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis() + start * MINUTE);
        schedule.findViewById(R.id.event_start_date_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((ChimeEditText) schedule.findViewById(R.id.event_duration_setup_edit)).setText(String.valueOf(minutes));
        schedule.findViewById(R.id.next_button).performClick();
        waitFor(() -> schedule.findViewById(R.id.event_title_edit) != null);

        ((ChimeEditText) schedule.findViewById(R.id.event_title_edit)).setText(title);
        schedule.findViewById(R.id.next_button).performClick();
        waitFor(() -> shadowOf(schedule).peekNextStartedActivityForResult() != null
                || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    private static RecyclerView pickerList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(R.id.picker_list);
    }

    /**
     * -Devents=TITLE@START+MINUTES,...: the user's Google calendar holds these meetings, START
     * minutes from now, and the phone has the calendar app.
     */
    static void fillCalendar(String events) {
        if (events.isEmpty()) {
            return;
        }
        CalendarApp.install();
        long calendarId = calendar();
        for (String event : events.split(",")) {
            String[] titleTime = event.split("@");
            String[] startMinutes = titleTime[1].split("\\+");
            addMeeting(calendarId, titleTime[0], Long.parseLong(startMinutes[0]), Long.parseLong(startMinutes[1]));
        }
    }

    /**
     * On the meetings home: -Dupcoming=info|join taps that button of the first upcoming meeting;
     * -Dschedule=TITLE@START+MINUTES schedules a meeting in the first of the user's rooms, through
     * the calendar's conflicts (scheduled anyway) and the calendar app.
     */
    static void act(Activity home, String upcoming, String schedule) throws Exception {
        if (!upcoming.isEmpty()) {
            waitFor(() -> ((RecyclerView) home.findViewById(R.id.upcoming_meetings_view)).getChildCount() > 0);
            print("Upcoming meetings", AppRunner.visibleTexts(home.findViewById(R.id.upcoming_meetings_view)));
            tapUpcoming(home, upcoming.equals("join") ? R.id.upcoming_meeting_join : R.id.upcoming_meeting_info);
            if (upcoming.equals("info")) {
                waitFor(() -> ShadowDialog.getLatestDialog() != null);
                print("Upcoming meeting info", dialogTexts());
            } else {
                long room = ROOMS.get(AppRunner.visibleTexts(((RecyclerView) home.findViewById(R.id.upcoming_meetings_view)).getChildAt(0)).get(0));
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                Meetings.startedMeeting(home);
                System.out.println("== Meeting " + room + " joined by " + MeetingService.attendees(room).get(0).getName());
            }
        }
        if (!schedule.isEmpty()) {
            String[] titleTime = schedule.split("@");
            String[] startMinutes = titleTime[1].split("\\+");
            Activity screen = openScheduling(home);
            schedule(screen, titleTime[0], Long.parseLong(startMinutes[0]), Long.parseLong(startMinutes[1]));
            if (shadowOf(screen).peekNextStartedActivityForResult() == null) {
                print("Conflicts", dialogTexts());
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            }
            Intent asked = CalendarApp.answer(screen);
            System.out.println("== The calendar app was asked: " + asked.getStringExtra(CalendarContract.Events.TITLE)
                    + "\n" + asked.getStringExtra(CalendarContract.Events.DESCRIPTION));
            waitFor(() -> screen.findViewById(R.id.chime_schedule_meeting_complete_layout).isShown());
            print("Scheduled", AppRunner.visibleTexts(screen.getWindow().getDecorView()));
        }
    }

    private static void print(String title, java.util.List<String> texts) {
        System.out.println("== " + title);
        texts.forEach(text -> System.out.println("  " + text));
    }
}
