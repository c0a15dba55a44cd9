// Stand-in for the native core's contact sources (libsoftphone): answers Instance.Contacts'
// native members from the SIP engine stand-in's configured sources; a contact of the phone's
// contacts is read from the phone's contacts provider, its photo copied into the app's cache as
// the core keeps it.
package cz.dorvezo.libsoftphone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * In this stub, get answers only for the source named contacts, giving null for any other source
 * or an id not found; the dict holds only the name and, when the photo copies, its cached file
 * path.
 */
@Implements(value = Instance.Contacts.class, isInAndroidSdk = false)
public class ShadowContacts {
    @Implementation
    protected static ContactSource[] getSources() {
        return SipEngine.contactSources();
    }

    @Implementation
    protected static Json.Dict get(ContactId contactId) {
        if (!"contacts".equals(contactId.source.value)) {
            return null;
        }
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI},
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId.id}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Json.Dict dict = new Json.Dict();
            dict.put("name", cursor.getString(0));
            String photo = cursor.getString(1);
            if (photo != null) {
                File file = new File(context.getCacheDir(), "contact_" + contactId.id + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photo))) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    dict.put("photo", file.getPath());
                } catch (IOException e) {
                    ShadowInstance.log("cannot read the photo of contact %s: %s", contactId.id, e);
                }
            }
            return dict;
        }
    }
}
