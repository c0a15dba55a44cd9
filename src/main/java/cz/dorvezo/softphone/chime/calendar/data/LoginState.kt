/*
 * Lists login stages: an undetermined state, two settled states and two in-progress transitions.
 */
package cz.dorvezo.softphone.chime.calendar.data

enum class LoginState {
    Undetermined,
    LoggedOut,
    LoggingIn,
    LoggedIn,
    LoggingOut,
}
