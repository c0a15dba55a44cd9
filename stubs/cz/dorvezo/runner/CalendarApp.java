// Stand-in for the phone's Google Calendar app (com.google.android.calendar), which Robolectric
// lacks: install() makes it known to the package manager, and answer() plays its screen that the
// app started for a result. Its insert screen saves the event the intent describes into the
// calendar provider (CalendarStore), in the calendar of the intent's owner account, as the user
// saving it there would, and like that app returns no data.
package cz.dorvezo.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class CalendarApp {
    public static final String PACKAGE = "com.google.android.calendar";

    /** The app is installed on the phone. */
    public static void install() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = PACKAGE;
        info.activityInfo.name = PACKAGE + ".EventEditActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent().setPackage(PACKAGE), info);
    }

    /**
     * Plays the app's screen the caller started last: the insert screen saves its event. Returns
     * the started intent.
     */
    public static Intent answer(Activity caller) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Intent intent = started.intent;
        // The user takes a moment to fill the screen in.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (PACKAGE.equals(intent.getPackage()) && Intent.ACTION_INSERT.equals(intent.getAction())
                && CalendarContract.Events.CONTENT_URI.equals(intent.getData())) {
            ContentResolver resolver = caller.getContentResolver();
            ContentValues values = new ContentValues();
            try (Cursor calendar = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.OWNER_ACCOUNT + " = ?", new String[]{intent.getStringExtra(CalendarContract.Events.OWNER_ACCOUNT)}, null)) {
                if (!calendar.moveToFirst()) {
                    throw new IllegalStateException("No calendar of " + intent.getStringExtra(CalendarContract.Events.OWNER_ACCOUNT));
                }
                values.put(CalendarContract.Events.CALENDAR_ID, calendar.getLong(0));
            }
            values.put(CalendarContract.Events.TITLE, intent.getStringExtra(CalendarContract.Events.TITLE));
            values.put(CalendarContract.Events.DESCRIPTION, intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
            // Only the title, description and times are saved here; the location, all-day flag and
            // invitees that the real app also takes from the intent are dropped.
            values.put(CalendarContract.Events.DTSTART, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
            values.put(CalendarContract.Events.DTEND, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
            resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        }
        shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        return intent;
    }
}
