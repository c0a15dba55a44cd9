// Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
// which Robolectric lacks: the contacts in an SQLite database, queried through Contacts.CONTENT_URI
// and PhoneLookup.CONTENT_FILTER_URI. Runs and tests register it and put contacts into it.
package cz.dorvezo.runner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class PhoneContacts extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Registers the provider with the app's content resolver and returns it. */
    public static PhoneContacts register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return Robolectric.buildContentProvider(PhoneContacts.class).create(info).get();
    }

    /** Puts a contact with its phone number (or SIP uri) into the phone book; returns its id. */
    public long add(String name, String number, boolean starred, String photoUri) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.PhoneLookup.NUMBER, number);
        values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        values.put(ContactsContract.Contacts.PHOTO_URI, photoUri);
        long id = mDb.insert("contacts", null, values);
        // The lookup key stays with the contact when its row id changes: made from its name.
        values.clear();
        values.put(ContactsContract.Contacts.LOOKUP_KEY, id + "r" + Uri.encode(name));
        mDb.update("contacts", values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " number TEXT, starred INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, lookup TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("contacts");
        // Numbers match here only when the stored text is exactly the same, while the real
        // PhoneLookup also matches other formats of the same number.
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            builder.appendWhere("number = ");
            builder.appendWhereEscapeString(uri.getLastPathSegment());
        }
        return builder.query(mDb, projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.Contacts.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
