/*
 * Checks the contact lookups against a fake phone book registered through the test runner. One
 * starred entry and one plain entry are added. Incoming calls from their numbers and from an
 * unknown number are then matched, and the starred list, the starred flag and the lookup URIs are
 * read back. A second test leaves out the contacts permission and expects every read to come back
 * empty, false or null.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.PhoneContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilTest {
    @Test
    public void callersAndStarredContactsComeFromThePhoneBook() throws Exception {
        AppRunner.startLauncher();
        // Read-contacts is granted before the book is filled so the lookups below can see the
        // entries; the second test leaves this step out on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts book = PhoneContacts.register();
        String ann = String.valueOf(book.add("Ann", "100", true, null));
        String bob = String.valueOf(book.add("Bob", "200", false, null));

        assertTrue(ContactsUtil.isFavouriteContact(SipEngine.receiveCall("sip", "100", null)));
        assertTrue(ContactsUtil.isInContacts(SipEngine.receiveCall("sip", "200", null)));
        assertFalse(ContactsUtil.isFavouriteContact(SipEngine.receiveCall("sip", "200", null)));
        assertFalse(ContactsUtil.isInContacts(SipEngine.receiveCall("sip", "300", null)));
        assertEquals(Collections.singletonList(ann), ContactsUtil.getStarredContacts());
        assertFalse(ContactsUtil.isContactStarred(bob));
        // The expected URI is the lookup key followed by the id returned by add: for an id of 5 it
        // would read ".../lookup/5rAnn/5".
        assertEquals("content://com.android.contacts/contacts/lookup/" + ann + "rAnn/" + ann, ContactsUtil.getLookupUri(ann));
        // An id that is not in the book gives null instead of a URI.
        assertNull(ContactsUtil.getLookupUri("99"));
    }

    @Test
    public void withoutThePermissionNothingIsRead() throws Exception {
        AppRunner.startLauncher();
        PhoneContacts book = PhoneContacts.register();
        String ann = String.valueOf(book.add("Ann", "100", true, null));
        assertFalse(ContactsUtil.isContactStarred(ann));
        assertTrue(ContactsUtil.getStarredContacts().isEmpty());
        assertNull(ContactsUtil.getLookupKey(ann));
    }
}
