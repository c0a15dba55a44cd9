package cz.dorvezo.libsoftphone.internal;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.data.BusyLampField;
import cz.dorvezo.libsoftphone.event.CallEvent;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {
    private static final Log LOG = new Log(ContactsUtil.class);
    /**
     * Method checks if callevent contact is in our contact list
     * @param ce CallEvent to be checked
     * @return true if contact is in the list, false otherwise
     */
    public static boolean isInContacts(CallEvent ce) {
        // Every step of the remote user and contact chain is checked, so a partial event yields
        // false rather than a NullPointerException.
        if(ce == null || ce.getRemoteUserCount() == 0 || ce.getRemoteUser() == null || ce.getRemoteUser().toStreamParty().contactId == null) {
            return false;
        }
        // An empty contact ID means the party is not linked to a phone-book entry.
        return !ce.getRemoteUser().toStreamParty().contactId.id.isEmpty();
    }

    public static boolean isFavouriteContact(CallEvent ce) {
        if(ce == null) {
            return false;
        }
        if(!isInContacts(ce)) {
            return false;
        }
        // isInContacts has already proved the remote user and its contact ID are non-null.
        return isContactStarred(ce.getRemoteUser().toStreamParty().contactId.id);
    }

    /**
     * Method returns all contacts from phone book which has the 'starred' flag setup
     * @return List of contact's IDs
     */
    public static List<String> getStarredContacts() {
        List<String> starredcontacts = new ArrayList<>();
        // Without READ_CONTACTS an empty list is returned, so callers cannot tell "no permission"
        // from "no starred contacts".
        if (!AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
            return starredcontacts;
        }

        final Uri uri = ContactsContract.Contacts.CONTENT_URI;

        // List of the columns that the cursor will contain
        final String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.STARRED
        };

        // try-with-resources closes the cursor even when reading a row throws.
        try (
                Cursor cursor = AndroidUtil.getContext().getContentResolver().query(
                        uri,
                        projection,
                        ContactsContract.Contacts.STARRED + "='1'",
                        null,
                        null
                )
        ){
            // The count check only skips the loop; moveToNext alone would also stop on an empty
            // cursor.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    starredcontacts.add(contactId);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and whatever IDs were read before it are still returned.
            LOG.error("Error while getting starred contacts : " + e.getMessage());
        }

        return starredcontacts;
    }

    /**
     * Method verifies if a specific contact in phone book is set to 'starred'
     * @param contactId Contact ID which to verify
     * @return true if the contact is set to start, false otherwise
     */
    public static boolean isContactStarred(String contactId) {
        // A missing permission reports false, the same as "not starred".
        if(!AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        // List of the columns that the cursor will contain
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED
        };

        // Filtering on STARRED in the query means any returned row proves the contact is starred.
        String selection = ContactsContract.Contacts.STARRED +
                "='1'" + " AND " + ContactsContract.Contacts._ID + "=?";
        // The cursor is not closed if getCount throws.
        Cursor cursor = AndroidUtil.getContext().getContentResolver().query(
                uri, projection, selection, new String[]{String.valueOf(contactId)}, null);

        if (cursor == null) {
            return false;
        }

        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }
    /**
     * Method returns LookupKey of specific contact.
     * If contact ID will not be found in DB, method returns null.
     * @param contactId Contact's ID to retrieve LookupKey for
     * @return LookupKey as string or null in case contact is not found.
     */
    public static String getLookupKey(String contactId) {
        if (!AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        // List of the columns that the cursor will contain
        String[] projection = {
                ContactsContract.Contacts.LOOKUP_KEY
        };

        // The ID is bound as an argument instead of being joined into the selection string.
        String selection = ContactsContract.Contacts._ID + " = ?";

        Cursor cursor = AndroidUtil
                .getApplicationContext()
                .getContentResolver().query(uri, projection, selection, new String[]{String.valueOf(contactId)}, null);

        if (cursor == null) {
            return null;
        }
        // No matching row means the contact ID is unknown, and null is returned.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Column 0 is "lookup", the only column in the projection.
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Returns URI for given contact ID. If no contact ID is found returns null.
     * @param contactId contact ID to be retrieved
     * @return safe URI to be sent out to the other app.
     *          The LookupKey will protect the contact from ID spoofing/hacking.
     */
    public static String getLookupUri(String contactId) {
        // The empty check comes first because Long.parseLong would throw on an empty ID.
        if(TextUtils.isEmpty(contactId)) {
            return null;
        }
        String lookupKey = getLookupKey(contactId);
        if (lookupKey == null) {
            return null;
        }
        // A non-numeric contact ID that still matched a row throws NumberFormatException here.
        return ContactsContract.Contacts.getLookupUri(
            Long.parseLong(contactId),
            lookupKey
        ).toString();
    }

    /** Returns a hash of the given bytes. */
    public static native String hash(byte[] data);

    /** Returns the login state of the given contact source. */
    @JNI
    public static native LoginState getLoginState(ContactSource source);

    /**
     * Login to remote contact source.
     */
    @JNI
    public static native void logIn(ContactSource source);

    /**
     * Forget the credentials of the remote contact source.
     */
    @JNI
    public static native void logOut(ContactSource source);

    /**
     * Checks if the given {@link ContactSource} is configured in the client.
     * @param contactSource to check
     * @return true if the contact source is configured in the client.
     */
    public static boolean isContactSourceConfigured(ContactSource contactSource) {
        // Uses equals on each configured source, so value equality counts, not identity; a null
        // argument throws.
        ContactSource[] configuredSources = Instance.Contacts.getSources();
        for (ContactSource source : configuredSources) {
            if (contactSource.equals(source)) {
                return true;
            }
        }
        return false;
    }

    @JNI
    private static native BusyLampField getBlf(String sourceId, String contactId);

    /**
     * Returns BLF based on {@link ContactId ContactId}
     * @param contactId Extension of contact source in {@link ContactId ContactId}
     *                  has to be non-null
     * @return {@link BusyLampField BusyLampField}
     */
    public static BusyLampField getBlf(ContactId contactId) {
        // A null contactId or null source throws here, before the native call.
        return getBlf(contactId.source.value, contactId.id);
    }

}
