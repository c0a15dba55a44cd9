/*
 * Keeps a live list of meeting events for the stored calendar account and forwards account and
 * meeting requests to the shared meeting handler. Each refresh merges the events of the next 24
 * hours with those running now, keeps only meeting events, and publishes them through
 * upcomingEvents. Every new list arms a main-thread coroutine timer for the next event start or
 * end, and when it fires it refreshes again, so the list follows the clock. ON_CREATE registers
 * the forever-observers, ON_RESUME and calendar state changes force a refresh, and ON_DESTROY
 * removes the observers and cancels the timer.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProvider
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProviders
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarUI
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.calendar.providers.CalendarsStateInfo
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.util.InternalLiveData

import java.util.Date

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChimeHomePresenter(owner: LifecycleOwner) :
    BaseObservablePresenterMvx<ChimeHomePresenter.Listener>() {

    interface Listener

    /**
     * Assigned in updateLifecycleOwner, which init calls, and dereferenced with !! everywhere, so
     * every other member relies on it being set.
     */
    private var calendarProvider: ChimeCalendarProvider? = null
    private val mainDispatcher = CoroutineScope(Dispatchers.Main)
    private var upcomingEventsUpdateJob: Job? = null
    private val meetingHandler = ChimeMeetingHandler.getInstance()

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, the look-ahead window of each
     * fetch.
     */
    private val upcomingEventsTolerance = 24 * 60 * 60 * 1000L
    private var upcomingEvents = InternalLiveData<List<ChimeCalendarEvent>>(mutableListOf())

    private var preferences: SharedPreferences =
        AndroidUtil.getApplicationContext()
            .getSharedPreferences("calendar", Context.MODE_PRIVATE)

    /**
     * Re-arms the timer whenever a new list is published, which closes the loop with the refresh
     * that the timer itself triggers.
     */
    private var scheduleUpdateEventsObserver: Observer<List<ChimeCalendarEvent>> =
        Observer<List<ChimeCalendarEvent>> {
            scheduleUpcomingEventsUpdate()
        }

    /**
     * Refetches whenever the provider reports a new calendars state.
     */
    private var updateEventsObserver: Observer<CalendarsStateInfo?> = Observer<CalendarsStateInfo?> {
        updateUpcomingEvents()
    }

    init {
        updateLifecycleOwner(owner)
    }

    override fun updateLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // onLifecycleEvent dereferences the provider with !!, so it is created before the owner is
        // handed to the base class.
        calendarProvider = ChimeCalendarProviders.createProviderInterface(lifecycleOwner)
        super.updateLifecycleOwner(lifecycleOwner)
    }

    override fun onLifecycleEvent(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // observeForever is not bound to the owner, so these observers stay active until
                // ON_DESTROY removes them.
                upcomingEvents.observeForever(scheduleUpdateEventsObserver)
                calendarProvider!!.getCalendarsInfo().observeForever(updateEventsObserver)
            }
            Lifecycle.Event.ON_RESUME -> {
                updateUpcomingEvents()
            }
            Lifecycle.Event.ON_DESTROY -> {
                upcomingEvents.removeObserver(scheduleUpdateEventsObserver)
                calendarProvider!!.getCalendarsInfo().removeObserver(updateEventsObserver)
                // Cancels the pending timer so that no refresh runs after destruction.
                upcomingEventsUpdateJob?.cancel()
            }
            else -> {
            }
        }
    }

    private fun getStoredCalendarAccount(): String? {
        // A missing key yields an empty string, which fetchUpcomingEvents treats as no account and
        // skips.
        return preferences.getString("calendar_key", "")
    }

    /**
     * Returns the calendar of the stored account if the provider finds one. Otherwise it picks the
     * first user calendar and saves its owner account as the new choice. It returns null when the
     * user has no calendars.
     */
    suspend fun getStoredCalendar(): ChimeCalendar? {
        val calendar = getStoredCalendarAccount()?.let { account ->
            calendarProvider!!.findCalendar(account)
        }

        if (calendar != null) {
            return calendar
        }

        val selectedCalendar = calendarProvider!!.getUserCalendars().firstOrNull()
        with(preferences.edit()) {
            putString("calendar_key", selectedCalendar?.ownerAccount)
            apply()
        }
        return selectedCalendar
    }

    val calendarsInfo: LiveData<CalendarsStateInfo>
        get() = calendarProvider!!.getCalendarsInfo()

    val calendarUI: ChimeCalendarUI
        get() = calendarProvider!!.getUIInterface()

    private fun scheduleUpcomingEventsUpdate() {
        // Only one timer is pending at a time, and an empty list leaves none armed.
        upcomingEventsUpdateJob?.cancel()
        val events = upcomingEvents.value!!
        if (events.isEmpty()) {
            return
        }
        upcomingEventsUpdateJob = mainDispatcher.launch {
            //Get the nearest event (non running). Only non-running events can have scheduled start time
            val nextStartingMeetingDate =
                events.filter { !it.isMeetingRunning }.minOfOrNull { it.eventStartDate }
            // Includes running events, since their end also changes the list.
            val nextEndingMeetingDate = events.minOf { it.eventEndDate }
            // Example: a running meeting ends at 10:30 and the next one starts at 11:00, so the
            // timer fires at 10:30. With no non-running events, the earliest end is used.
            val nextArrivingEventDate =
                if (nextStartingMeetingDate == null || nextEndingMeetingDate.before(
                        nextStartingMeetingDate
                    )
                ) {
                    nextEndingMeetingDate
                } else {
                    nextStartingMeetingDate
                }
            val delay = nextArrivingEventDate.time - Date().time
            // A target time already in the past arms no wait and no refresh.
            if (delay < 0) return@launch
            delay(delay)
            updateUpcomingEvents()
        }
    }

    private fun updateUpcomingEvents() {
        fetchUpcomingEvents { events ->
            upcomingEvents.value = filterEvents(events)
        }
    }

    private fun fetchUpcomingEvents(callback: (List<ChimeCalendarEvent>) -> Unit) {
        // Runs on the main dispatcher, so the callback and the LiveData assignment in
        // updateUpcomingEvents happen on the main thread.
        mainDispatcher.launch {
            val ownerAccount = getStoredCalendarAccount()
            if (ownerAccount.isNullOrEmpty()) return@launch
            val dateStart = Date()

            // The set drops an event returned by both queries, such as one that is running now and
            // also falls inside the window, as far as the event type's equality allows.
            val uniqueUpcomingEvents = mutableSetOf<ChimeCalendarEvent>()
            val endDate = Date(dateStart.time + upcomingEventsTolerance)
            uniqueUpcomingEvents.addAll(
                getEventsWithinDates(
                    ownerAccount,
                    dateStart,
                    endDate
                )
            )
            uniqueUpcomingEvents.addAll(getCurrentlyRunningEvents(ownerAccount))
            val unFilteredUpcomingEvents = uniqueUpcomingEvents.toMutableList()
            callback(unFilteredUpcomingEvents)
        }
    }

    //Returns all events within the specified min/max dates
    suspend fun getEventsWithinDates(
        ownerAccount: String? = null,
        dateStart: Date,
        dateEnd: Date
    ): List<ChimeCalendarEvent> {
        // Turns the provider callback into a suspension. The provider must call it exactly once,
        // because a second resume throws and no call leaves the caller suspended.
        return suspendCoroutine { cont ->
            calendarProvider!!.getEventsWithinDates(
                ownerAccount,
                dateStart,
                dateEnd
            ) { events -> cont.resume(events) }
        }
    }

    //Returns only running events, currently on going at current date
    suspend fun getCurrentlyRunningEvents(ownerAccount: String? = null): List<ChimeCalendarEvent> {
        // Same bridge as above: the provider must answer exactly once.
        return suspendCoroutine { callback ->
            calendarProvider!!.getCurrentlyRunningEvents(
                ownerAccount
            ) { events -> callback.resume(events) }
        }
    }

    /**
     * Drops calendar entries that are not meeting events.
     */
    fun filterEvents(events: List<ChimeCalendarEvent>): List<ChimeCalendarEvent> =
        events.filter { it.isMeetingEvent }

    fun getUpcomingEvents(): LiveData<List<ChimeCalendarEvent>> = upcomingEvents

    fun getAccount(callback: (ChimeAccount?, StatusInfo) -> Unit) {
        meetingHandler.getAccount { account, statusInfo -> callback(account, statusInfo) }
    }

    fun getPersonalMeeting(callback: (ChimeMeetingRoom?, StatusInfo) -> (Unit)) {
        meetingHandler.getPersonalMeeting { meetingRoom, statusInfo -> callback(meetingRoom, statusInfo) }
    }

    fun getMeeting(
        meetingId: Long,
        callback: (meetingRoom: ChimeMeetingRoom?, statusInfo: StatusInfo) -> (Unit)
    ) {
        meetingHandler.getMeeting(meetingId, false, callback)
    }

    fun createMeeting(callback: (meetingRoom: ChimeMeetingRoom?, statusInfo: StatusInfo) -> (Unit)) {
        // The new room takes the region currently set in the GUI context. The handler fills in the
        // rest and reports it to the callback.
        val region = SoftphoneGuiContext.instance().conferencingRegion.get()
        val room = ChimeMeetingRoom(
            region = region
        )
        meetingHandler.createMeeting(room) { meetingRoom, statusInfo -> callback(meetingRoom, statusInfo) }
    }

    companion object {
        val LOG = Log(ChimeHomePresenter::class.java)
    }

}
