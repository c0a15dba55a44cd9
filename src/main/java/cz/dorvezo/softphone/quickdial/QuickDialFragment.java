/*
 * An empty subclass that adds nothing; all its behaviour comes from HomeFragment.
 */
package cz.dorvezo.softphone.quickdial;

import cz.dorvezo.softphone.app.HomeFragment;

public class QuickDialFragment extends HomeFragment {
}
