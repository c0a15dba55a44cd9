/*
 * An empty subclass that adds nothing; all its behaviour comes from HomeFragment.
 */
package cz.dorvezo.softphone.message;

import cz.dorvezo.softphone.app.HomeFragment;

public class MessagesFragment extends HomeFragment {
}
