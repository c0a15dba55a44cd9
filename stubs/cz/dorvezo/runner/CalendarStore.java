// Stand-in for the phone's calendar provider (android.provider.CalendarContract, authority
// com.android.calendar), which Robolectric lacks: a ContentProvider over an SQLite database with
// the calendars, events and attendees tables and the columns the app reads. The runner and tests
// register it with register() and fill it through the ContentResolver as a calendar app would.
// An event takes its calendar's owner account, as the real provider's events view does.
package cz.dorvezo.runner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

public class CalendarStore extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Registers the store as the phone's calendar provider. */
    public static CalendarStore register() {
        return Robolectric.setupContentProvider(CalendarStore.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "calendar_displayName TEXT, ownerAccount TEXT, isPrimary INTEGER DEFAULT 1)");
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, "
                + "ownerAccount TEXT, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER)");
        mDb.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, "
                + "attendeeName TEXT, attendeeEmail TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!table.equals("calendars") && !table.equals("events") && !table.equals("attendees")) {
            throw new IllegalArgumentException("Unknown calendar uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (uri.getPathSegments().size() > 1) {
            selection = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if (table.equals("events") && !row.containsKey(CalendarContract.Events.OWNER_ACCOUNT)) {
            try (Cursor calendar = mDb.query("calendars", new String[]{"ownerAccount"}, "_id = ?",
                    new String[]{row.getAsString(CalendarContract.Events.CALENDAR_ID)}, null, null, null)) {
                if (calendar.moveToFirst()) {
                    row.put(CalendarContract.Events.OWNER_ACCOUNT, calendar.getString(0));
                }
            }
        }
        // Any row is stored here; the real provider rejects an event that lacks a start time or a
        // time zone.
        long id = mDb.insertOrThrow(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes fail here, whereas the real provider changes or removes the matching
        // rows.
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
