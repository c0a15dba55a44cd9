// Stand-in for the native core's external calendar store (Office 365): per calendar type the
// sign-in state, the account's calendars and events in an SQLite database queried with the where
// clause the app builds, and the observers the core reports to. logIn/logOut are the user signing
// in and out at the provider; addEvent is the account's server side (an event made in the
// provider's own app), which the next sync reports. Kept per Application instance.
package cz.dorvezo.softphone.chime;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.softphone.chime.calendar.data.CalendarEventsUpdate;
import cz.dorvezo.softphone.chime.calendar.data.CalendarType;
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar;
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent;
import cz.dorvezo.softphone.chime.calendar.data.LoginState;
import cz.dorvezo.softphone.chime.calendar.data.ProviderState;
import cz.dorvezo.softphone.chime.calendar.providers.ExternalCalendarObserver;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalCalendars {
    private static class Account {
        LoginState loginState = LoginState.LoggedOut;
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        final List<String> unsynced = new ArrayList<>();

        Account() {
            db.execSQL("CREATE TABLE calendars (id INTEGER PRIMARY KEY AUTOINCREMENT, calendarName TEXT, ownerAccount TEXT)");
            db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, calendarId INTEGER, ownerAccount TEXT, "
                    + "title TEXT, description TEXT, eventStartDate INTEGER, eventEndDate INTEGER)");
        }
    }

    private static Object sProcess;
    private static final Map<CalendarType, Account> sAccounts = new EnumMap<>(CalendarType.class);
    private static final List<ExternalCalendarObserver> sObservers = new CopyOnWriteArrayList<>();

    private static synchronized Account account(CalendarType type) {
        Object application = RuntimeEnvironment.getApplication();
        if (application != sProcess) {
            sProcess = application;
            sAccounts.clear();
            sObservers.clear();
        }
        return sAccounts.computeIfAbsent(type, t -> new Account());
    }

    private static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static boolean isAvailable(CalendarType type) {
        return type == CalendarType.OFFICE_365;
    }

    public static LoginState getLoginState(CalendarType type) {
        return account(type).loginState;
    }

    public static ProviderState getProviderState(CalendarType type) {
        return account(type).loginState == LoginState.LoggedIn ? ProviderState.Available : ProviderState.LoggedOut;
    }

    public static void logIn(CalendarType type) {
        account(type).loginState = LoginState.LoggedIn;
        reportState(type);
    }

    public static void logOut(CalendarType type) {
        account(type).loginState = LoginState.LoggedOut;
        reportState(type);
    }

    private static void reportState(CalendarType type) {
        ProviderState state = getProviderState(type);
        post(() -> {
            for (ExternalCalendarObserver observer : sObservers) {
                observer.onStateChanged(type.name(), state);
            }
        });
    }

    public static void observe(ExternalCalendarObserver observer) {
        account(observer.getCalendarType());
        sObservers.add(observer);
    }

    public static void cancelObserve(ExternalCalendarObserver observer) {
        sObservers.remove(observer);
    }

    /** Reports the events added since the last sync. */
    public static void sync(CalendarType type) {
        Account account = account(type);
        String[] recent = account.unsynced.toArray(new String[0]);
        account.unsynced.clear();
        CalendarEventsUpdate update = new CalendarEventsUpdate(true, recent.length, recent);
        post(() -> {
            for (ExternalCalendarObserver observer : sObservers) {
                observer.onEventsUpdated(type.name(), update);
            }
        });
    }

    /** Adds a calendar to the account; returns its id. */
    public static String addCalendar(CalendarType type, String name, String ownerAccount) {
        ContentValues values = new ContentValues();
        values.put("calendarName", name);
        values.put("ownerAccount", ownerAccount);
        return String.valueOf(account(type).db.insertOrThrow("calendars", null, values));
    }

    /** Adds an event to a calendar of the account, as the provider's server; returns its id. */
    public static String addEvent(CalendarType type, String calendarId, String title, String description, Date start, Date end) {
        Account account = account(type);
        String owner = "";
        try (Cursor calendar = account.db.query("calendars", new String[]{"ownerAccount"}, "id = ?",
                new String[]{calendarId}, null, null, null)) {
            if (calendar.moveToFirst()) {
                owner = calendar.getString(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("calendarId", calendarId);
        values.put("ownerAccount", owner);
        values.put("title", title);
        values.put("description", description);
        values.put("eventStartDate", start.getTime());
        values.put("eventEndDate", end.getTime());
        String id = String.valueOf(account.db.insertOrThrow("events", null, values));
        account.unsynced.add(id);
        return id;
    }

    public static ChimeCalendar[] queryCalendars(CalendarType type, String where) {
        List<ChimeCalendar> calendars = new ArrayList<>();
        try (Cursor cursor = account(type).db.query("calendars", new String[]{"id", "calendarName", "ownerAccount"},
                where.isEmpty() ? null : where, null, null, null, null)) {
            while (cursor.moveToNext()) {
                calendars.add(new ChimeCalendar(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return calendars.toArray(new ChimeCalendar[0]);
    }

    public static ChimeCalendarEvent[] queryEvents(CalendarType type, String where) {
        List<ChimeCalendarEvent> events = new ArrayList<>();
        try (Cursor cursor = account(type).db.query("events", new String[]{"id", "calendarId", "ownerAccount",
                        "title", "description", "eventStartDate", "eventEndDate"},
                where.isEmpty() ? null : where, null, null, null, null)) {
            while (cursor.moveToNext()) {
                events.add(new ChimeCalendarEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), new Date(cursor.getLong(5)),
                        new Date(cursor.getLong(6)), null));
            }
        }
        return events.toArray(new ChimeCalendarEvent[0]);
    }
}
