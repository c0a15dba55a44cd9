/*
 * An empty subclass that adds nothing; all its behaviour comes from HomeFragment.
 */
package cz.dorvezo.softphone.keypad;

import cz.dorvezo.softphone.app.HomeFragment;

public class KeypadFragment extends HomeFragment {
}
