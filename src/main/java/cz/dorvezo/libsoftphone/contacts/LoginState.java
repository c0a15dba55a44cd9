package cz.dorvezo.libsoftphone.contacts;

/**
 * Whether the client is logged in to a remote contact source.
 */
public enum LoginState {
    /**
     * The client holds no login to the source.
     */
    LoggedOut,
    LoggedIn
}
