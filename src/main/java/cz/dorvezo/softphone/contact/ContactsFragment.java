/*
 * Adds no members of its own; it behaves exactly as HomeFragment.
 */
package cz.dorvezo.softphone.contact;

import cz.dorvezo.softphone.app.HomeFragment;

public class ContactsFragment extends HomeFragment {
}
