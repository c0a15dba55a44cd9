/*
 * Names the three states a calendar provider reports: logged out, syncing or available.
 */
package cz.dorvezo.softphone.chime.calendar.data

enum class ProviderState {
    LoggedOut,
    Sync,
    Available;
}
