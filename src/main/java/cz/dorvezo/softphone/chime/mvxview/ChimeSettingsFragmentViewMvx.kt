/*
 * Declares the settings view that the fragment fills and reads back. CloudUserData carries the
 * profile and the chosen calendar both ways, and CalendarSignInData makes one row per calendar
 * type. The listener reports the calendar choice and sign-in taps.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar

/**
 * The meetings settings: the account's profile, the meetings' calendar and the calendars to sign
 * in to.
 */
interface ChimeSettingsFragmentViewMvx : ObservableViewMvx<ChimeSettingsFragmentViewMvx.Listener> {

    /**
     * Shown by displayUserData and returned, with the user's edits, by getSelectedData. calendar
     * is null when none is chosen.
     */
    data class CloudUserData(
        val cloudUserName: String,
        val cloudUserId: String,
        val userDisplayName: String,
        val calendar: ChimeCalendar?,
        val isJoinAsMuted: Boolean,
    )

    /**
     * One row per calendar type, with whether the user is signed in to it.
     */
    data class CalendarSignInData(val isSignedIn: Boolean, val calendarType: CalendarType)

    interface Listener {
        fun onCalendarSelectClicked()
        fun onCalendarSignInClicked(data: CalendarSignInData)
    }

    fun displayUserData(data: CloudUserData)
    fun getSelectedData(): CloudUserData
    fun setCalendarSelected(calendar: ChimeCalendar)
    /**
     * pending defaults to false when omitted.
     */
    fun updateCalendarSelectDisplay(enable: Boolean, pending: Boolean = false)
    fun showCalendarsToSignIn(calendars: Collection<CalendarSignInData>)
    fun showLoadingData(loading: Boolean)
}
