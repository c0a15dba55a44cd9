package cz.dorvezo.libsoftphone.event;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;

/**
 * The other party of an event stream.
 */
public class StreamParty {
    public String displayName;
    /** The phone-book entry the party matched; null until one does. */
    public ContactId contactId;
    /** The quick-dial item the party is; null when it is none. */
    public String quickDialRecordId;
    private String currentTransportUri;

    public void setCurrentTransportUri(String uri) {
        currentTransportUri = uri;
    }

    /** The uri the party is reached at now. */
    public String getCurrentTransportUri() {
        return currentTransportUri;
    }

    /**
     * Looks the party's transport uri up in the phone's contacts and takes the name of the contact
     * found, and its id. Sources are the contact sources to search; null searches them all, here the phone's
     * contacts. Without READ_CONTACTS, or when nothing matches, the party stays as it is.
     */
    public void match(String[] sources) {
        Context context = AndroidUtil.getContext();
        // Without a uri, without the phone's own source among those asked for, or without
        // READ_CONTACTS, nothing is looked up.
        if (currentTransportUri == null || currentTransportUri.isEmpty()
                || (sources != null && !java.util.Arrays.asList(sources).contains("contacts"))
                || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Encoding keeps characters such as '/' or '#' in the number from splitting the path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(currentTransportUri));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // When several contacts share the number, only the first row is taken.
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(0);
            }
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = new ContactId(new ContactSource("contacts"), cursor.getString(0));
            }
        }
    }

    /**
     * Which of the party's contacts describes it: the first of the priorities ("qd" for its
     * quick-dial item, or a contact source) it has; null takes quick dial before any contact
     * source. "" when it has none.
     */
    public String resolveContactPriority(String[] priorities) {
        if (priorities == null) {
            // Default order: quick dial first, then the contact's own source. When there is no
            // contact, "" stands in and never matches, because contactId is null.
            priorities = new String[]{"qd", contactId != null ? contactId.source.value : ""};
        }
        for (String priority : priorities) {
            if ("qd".equals(priority) ? quickDialRecordId != null
                    : contactId != null && contactId.source.value.equals(priority)) {
                return priority;
            }
        }
        // No priority matched; an empty array also ends here.
        return "";
    }
}
