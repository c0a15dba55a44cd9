/*
 * Wraps a callback-based calendar provider in suspend functions for finding events that overlap or
 * lie close to a proposed meeting, and builds the calendar event for a new meeting. The calendar
 * account comes from the private "calendar" shared preferences, so constructNewEvent yields
 * nothing until an account has been stored under "calendar_key". The provider is created from the
 * lifecycle owner passed in.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProvider
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProviders
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarUI
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.utils.getMeetingEventDescription
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MeetingScheduleActivityPresenter(owner: LifecycleOwner):
    BaseObservablePresenterMvx<MeetingScheduleActivityPresenter.Listener>(owner) {

    interface Listener {}

    private val preferences: SharedPreferences = AndroidUtil.getApplicationContext().getSharedPreferences("calendar", Context.MODE_PRIVATE)
    private val calendarProvider : ChimeCalendarProvider = ChimeCalendarProviders.createProviderInterface(owner)
    /**
     * The value is 600000 ms, passed to getCloseTogetherEvents as the window around the meeting in
     * which other events count as close together.
     */
    private val closeTogetherTolerance: Long by lazy { 10 * 60 * 1000L } // 10 minutes

    /**
     * Suspends until the provider invokes its callback and returns whatever list it gives, null
     * included. If the callback never fires, the coroutine stays suspended, and a second
     * invocation would make resume throw IllegalStateException.
     */
    suspend fun getConflicts(startDate: Date,
                             endDate: Date): List<ChimeCalendarEvent>? =
        suspendCoroutine { cont ->
            calendarProvider.getOverlapEvents(startDate, endDate) { events ->
                cont.resume(events)
            }
        }

    suspend fun getCloseTogether(startDate: Date,
                             endDate: Date): List<ChimeCalendarEvent>? =
        suspendCoroutine { cont ->
            calendarProvider.getCloseTogetherEvents(startDate, endDate, closeTogetherTolerance) { events ->
                cont.resume(events)
            }
        }

    /**
     * Returns null both for invalid data and for a missing account, so callers cannot tell the two
     * cases apart.
     */
    fun constructNewEvent(data: ChimeScheduleMeetingData): ChimeCalendarEvent? {
        if (!data.isValid()) {
            return null
        }

        val calendarAccount = getStoredCalendarAccount()
        if (calendarAccount.isNullOrEmpty()) {
            return null
        }

        // The !! unwraps depend on isValid() rejecting missing dates; if it does not, a
        // NullPointerException is thrown here.
        val startDate: Date = data.eventStartDate!!
        val endDate: Date = data.eventEndDate!!
        val title: String = data.eventTitle
        val description: String = getMeetingEventDescription(data)

        return ChimeCalendarEvent("" ,"", calendarAccount, title, description, startDate, endDate)
    }

    fun getCalendarUI(): ChimeCalendarUI? {
        return calendarProvider.getUIInterface()
    }

    /**
     * Defaults to an empty string when nothing is stored, and constructNewEvent treats that the
     * same as null.
     */
    fun getStoredCalendarAccount(): String? {
        return preferences.getString("calendar_key", "")
    }
}
