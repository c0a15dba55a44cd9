package cz.dorvezo.app;

/**
 * Base fragment of the app's screens.
 */
public class Fragment extends androidx.fragment.app.Fragment {
}
