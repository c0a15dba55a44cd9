/*
 * Fans calendar queries and UI actions out to a set of calendar providers, and ties their lifetime
 * to an Android lifecycle owner. The instance observes the owner's lifecycle. In onCreate it
 * builds the providers and registers an activity-result launcher for the native scheduling UI; in
 * onDestroy it releases the providers and cancels its coroutine scope. Queries build SQL-style
 * selection strings with positional arguments and launch on the main dispatcher. Each provider
 * that has access is asked, and the merged results go to a callback. Scheduling, opening an event
 * and opening a calendar resolve an account to a calendar, then the calendar to its provider, and
 * act only if that provider has access.
 */
package cz.dorvezo.softphone.chime.calendar

import android.app.Activity
import android.content.ActivityNotFoundException
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import cz.dorvezo.ali.Log
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.calendar.providers.CalendarProviderInterface
import cz.dorvezo.softphone.chime.calendar.providers.CalendarsStateInfo
import cz.dorvezo.softphone.chime.calendar.providers.ChimeCalendarContract
import cz.dorvezo.softphone.chime.calendar.providers.ExternalCalendarProvider
import cz.dorvezo.softphone.chime.calendar.providers.GoogleCalendarProvider
import cz.dorvezo.softphone.chime.calendar.providers.Office365CalendarProvider
import cz.dorvezo.util.InternalLiveData
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Built only through createProviderInterface. It registers itself as a lifecycle observer in init,
 * and its provider set stays empty until onCreate has run.
 */
class ChimeCalendarProviders private constructor(
    internal val lifecycleOwner: LifecycleOwner
) : ChimeCalendarProvider,
    ChimeCalendarUI,
    DefaultLifecycleObserver {

    /**
     * Provider which can base query calendars from many providers
     */
    companion object {

        /**
         * Provider types created in initProviders, in this order. No other type is ever
         * instantiated, so findProvider returns null for any other type.
         */
        private val calendars = setOf(
            CalendarType.GOOGLE,
            CalendarType.OFFICE_365
        )

        // calendar event database selections
        private const val EVENTS_OVERLAP_SELECTION =
            "(( ? BETWEEN eventStartDate AND eventEndDate ) OR ( ? BETWEEN eventStartDate AND eventEndDate )) OR (( eventStartDate BETWEEN ? AND ? ) AND ( eventEndDate BETWEEN ? AND ? ))"
        /**
         * Matches by start time only, so an event that began before dateStart but is still running
         * is not included.
         */
        private const val EVENTS_WITHIN_DATES_SELECTION =
            "( eventStartDate BETWEEN ? AND ? )"
        private const val EVENTS_CURRENTLY_RUNNING_SELECTION =
            "( ? BETWEEN eventStartDate AND eventEndDate )"
        /**
         * Takes four arguments: a window before the start and a window after the end, filled in by
         * getCloseTogetherEvents.
         */
        private const val EVENTS_CLOSE_TOGETHER_SELECTION =
            "( eventEndDate BETWEEN ? AND ? ) OR ( eventStartDate BETWEEN ? AND ? )"
        private const val BY_ACCOUNT_SELECTION = "ownerAccount = ?"
        /**
         * Used by openEvent to look up the event by id before opening it.
         */
        private const val EVENT_SELECTION = "id = ?"

        /**
         * Create calendar provider interface
         * It expects lifecycle owner state to be at [Lifecycle.State.CREATED]
         */
        fun createProviderInterface(lifecycleOwner: LifecycleOwner): ChimeCalendarProvider {
            // The launcher registered in onCreate needs the owner below STARTED, because AndroidX
            // refuses to register a result launcher against a lifecycle owner that is already
            // STARTED. INITIALIZED and CREATED pass this check.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                throw IllegalStateException("ChimeCalendarProviders: provider interface should be created before lifecycle owner state : ${Lifecycle.State.CREATED.name}")
            }
            return ChimeCalendarProviders(lifecycleOwner)
        }

        private val LOG = Log(ChimeCalendarProviders::class.java)
    }

    /**
     * Filled in onCreate and emptied in onDestroy. It is a linked set, so iteration keeps
     * insertion order (Google first), and that order decides the order of merged query results.
     */
    private val calendarProviders = mutableSetOf<CalendarProviderInterface>()
    /**
     * One state object, handed to every provider's constructor and exposed as LiveData through
     * getCalendarsInfo.
     */
    private val calendarsInfo = InternalLiveData(CalendarsStateInfo())

    /**
     * Cancelled when the owner is destroyed, so pending queries and scheduling end with it.
     */
    private val mainDispatcher = CoroutineScope(Dispatchers.Main)

    /**
     * A provider whose constructor throws IllegalStateException is logged and left out. Later
     * lookups of that type then return null, and its queries are skipped. Other exceptions are not
     * caught here.
     */
    private fun initProviders() {
        calendars.forEach { calendarType ->
            try {
                when (calendarType) {

                    CalendarType.GOOGLE -> {
                        calendarProviders.add(GoogleCalendarProvider(calendarsInfo))
                    }

                    CalendarType.OFFICE_365 -> {
                        calendarProviders.add(Office365CalendarProvider(calendarsInfo))
                    }
                    else -> {}
                }
            } catch (e: IllegalStateException) {
                LOG.error("Failed to init provider : ${e.message}")
            }

        }
    }

    /**
     * Each provider is released before the set is cleared, so no released provider remains
     * reachable through findProvider.
     */
    private fun releaseProviders() {
        calendarProviders.forEach { cpi ->
            cpi.release()
        }
        calendarProviders.clear()
    }

    /**
     * Input of the native scheduling contract: the calendar resolved from the event's account,
     * plus the event itself.
     */
    inner class ScheduleEventData(val calendar: ChimeCalendar, val event: ChimeCalendarEvent)

    /**
     * Scheduling result observer, passed directly to the launcher
     * it can pick 1 callback at a time, when active result is received
     * it passes execution to the callback itself
     */
    inner class ScheduleEventObserver : ActivityResultCallback<String?> {

        /**
         * Holds one pending callback only. A new observe call before a result arrives replaces the
         * earlier callback, which then never runs.
         */
        private var callback: (() -> Unit)? = null

        fun observe(callback: () -> Unit) {
            this.callback = callback
        }

        /**
         * The result string is ignored. The stored callback runs once and is then cleared, and a
         * result that arrives with nothing stored does nothing.
         */
        override fun onActivityResult(result: String?) {
            this.callback?.invoke()
            this.callback = null
        }
    }

    /**
     * Stays null when onCreate finds no activity result registry, that is, when the owner is
     * neither a ComponentActivity nor a Fragment. scheduleEvent then answers null at once.
     */
    private var scheduleEventLauncher: ActivityResultLauncher<ScheduleEventData>? = null
    /**
     * Shared by every scheduleEvent call, so only the most recently scheduled event gets its
     * completion callback.
     */
    private var scheduleEventObserver = ScheduleEventObserver()

    init {
        // If the owner is already CREATED, AndroidX replays ON_CREATE to a newly added observer
        // right away, so onCreate runs inside this call. At INITIALIZED it runs later.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        initProviders()
        // A Fragment uses its host activity's registry but registers itself as the lifecycle
        // owner, so the launcher is unregistered when the fragment is destroyed.
        val registry = when (owner) {
            is ComponentActivity -> owner.activityResultRegistry
            is Fragment -> owner.requireActivity().activityResultRegistry
            else -> null
        }
        registry?.let {
            // Keyed by this instance's toString(). The contract resolves the provider for a
            // calendar type through findProvider and expects that provider to exist.
            scheduleEventLauncher = it.register(
                toString(),
                owner,
                ChimeCalendarContract.ScheduleEventWithNativeUIContract { type ->
                    findProvider(type)!!
                },
                scheduleEventObserver
            )
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        releaseProviders()
        // Once the scope is cancelled, pending coroutines stop and new launches don't run their
        // bodies, so their callbacks are never invoked.
        mainDispatcher.cancel()
    }

    override fun getCalendarsInfo(): LiveData<CalendarsStateInfo> = calendarsInfo

    /**
     * Sign-in calendar into application
     * This will issue login intent eventually, it depends on type
     */
    override fun signInCalendar(type: CalendarType) {
        // Does nothing when the provider is missing or already has access. Otherwise Google asks
        // for a permission and external providers start a login.
        findProvider(type)?.let { cpi ->
            if (!cpi.hasAccess()) {
                when (cpi) {
                    is GoogleCalendarProvider -> cpi.requestPermission()
                    is ExternalCalendarProvider -> cpi.logIn()
                }
            }
        }
    }

    /**
     * Sign out calendar from application
     * This will issue logout intent eventually.
     */
    override fun signOutCalendar(type: CalendarType) {
        // Only external providers can log out; for Google the call is ignored.
        findProvider(type)?.let { cpi ->
            when (cpi) {
                is GoogleCalendarProvider -> { /* not supported */
                }
                is ExternalCalendarProvider -> cpi.logOut()
            }
        }
    }

    /**
     * Check if user is currently signed in the calendar
     */
    override fun isSignedIn(type: CalendarType): Boolean {
        // A type with no provider counts as not signed in.
        findProvider(type)?.let { cpi ->
            return cpi.hasAccess()
        }
        return false
    }

    /**
     * Find calendar provider by type
     */
    internal fun findProvider(calendarType: CalendarType) =
        calendarProviders.find { cpi -> cpi.calendarType == calendarType }

    override fun getEventsWithinDates(
        ownerAccount: String?,
        dateStart: Date,
        dateEnd: Date,
        callback: (List<ChimeCalendarEvent>) -> Unit
    ) {
        val selection: String
        val selectionArgs: Array<String>
        // An empty account is treated like null: it skips the account filter and reaches
        // queryEvents as null, so every provider is queried.
        if (ownerAccount.isNullOrEmpty()) {
            selection = EVENTS_WITHIN_DATES_SELECTION
            selectionArgs = arrayOf(
                dateStart.getDateSelectionArg(),
                dateEnd.getDateSelectionArg(),
            )
        } else {
            // The account filter is appended, so its argument goes last: for account "a" the
            // arguments are [start, end, "a"].
            selection = "$EVENTS_WITHIN_DATES_SELECTION AND $BY_ACCOUNT_SELECTION"
            selectionArgs = arrayOf(
                dateStart.getDateSelectionArg(),
                dateEnd.getDateSelectionArg(),
                ownerAccount
            )
        }
        queryEvents(
            ownerAccount?.ifEmpty { null },
            selection = selection,
            selectionArgs = selectionArgs,
            callback
        )
    }

    override fun getCurrentlyRunningEvents(
        ownerAccount: String?,
        callback: (List<ChimeCalendarEvent>) -> Unit
    ) {
        // The time is read once, so the whole query uses a single instant.
        val now = Calendar.getInstance().time
        val selection: String
        val selectionArgs: Array<String>
        if (ownerAccount.isNullOrEmpty()) {
            selection = EVENTS_CURRENTLY_RUNNING_SELECTION
            selectionArgs = arrayOf(
                now.getDateSelectionArg(),
            )
        } else {
            selection = "$EVENTS_CURRENTLY_RUNNING_SELECTION AND $BY_ACCOUNT_SELECTION"
            selectionArgs = arrayOf(
                now.getDateSelectionArg(),
                ownerAccount
            )
        }
        queryEvents(
            ownerAccount?.ifEmpty { null },
            selection = selection,
            selectionArgs = selectionArgs,
            callback
        )
    }

    /**
     * Queries every provider, with no account filter.
     */
    override fun getOverlapEvents(
        dateStart: Date,
        dateEnd: Date,
        callback: (List<ChimeCalendarEvent>) -> Unit
    ) {
        queryEvents(
            selection = EVENTS_OVERLAP_SELECTION,
            selectionArgs = mutableListOf<String>().apply {
                // Yields [start, end, start, end, start, end]. The first pair checks whether
                // either bound falls inside an event; the last two pairs check whether an event
                // lies wholly between the bounds.
                repeat(3) {
                    add(dateStart.getDateSelectionArg())
                    add(dateEnd.getDateSelectionArg())
                }
            }.toTypedArray(),
            callback = callback
        )
    }

    override fun getCloseTogetherEvents(
        dateStart: Date,
        dateEnd: Date,
        toleranceMillis: Long,
        callback: (List<ChimeCalendarEvent>) -> Unit
    ) {
        // Example: start 10000, end 20000 and tolerance 5000 give "5000:date", "10000:date",
        // "20000:date" and "25000:date". These match events that end up to 5000 ms before the
        // start or begin up to 5000 ms after the end, with both bounds inclusive.
        queryEvents(
            selection = EVENTS_CLOSE_TOGETHER_SELECTION,
            selectionArgs = arrayOf(
                // Close before
                Date(dateStart.time - toleranceMillis).getDateSelectionArg(),
                dateStart.getDateSelectionArg(),
                // Close after
                dateEnd.getDateSelectionArg(),
                Date(dateEnd.time + toleranceMillis).getDateSelectionArg()
            ),
            callback = callback
        )
    }

    /**
     * Null selection and arguments ask every provider with access for all of its calendars.
     */
    override fun getUserCalendars(callback: (List<ChimeCalendar>) -> Unit) {
        queryCalendars(
            selection = null,
            selectionArgs = null,
            callback = callback
        )
    }

    /**
     * Returns the first match in provider order, or null when no provider with access has a
     * calendar for the account.
     */
    override fun findCalendar(account: String, callback: (ChimeCalendar?) -> Unit) {
        queryCalendars(
            selection = BY_ACCOUNT_SELECTION,
            selectionArgs = arrayOf(account)
        ) { result ->
            callback(if (result.isNotEmpty()) result.first() else null)
        }
    }

    /**
     * UI-able interface
     * It can be casted to in order to obtain native UI rendering
     */
    override fun getUIInterface(): ChimeCalendarUI {
        return this
    }

    /**
     * The callback gets null when the UI can't be shown. Otherwise it is handed to the provider
     * once the scheduling activity returns a result.
     */
    override fun scheduleEvent(event: ChimeCalendarEvent, callback: (ChimeCalendarEvent?) -> Unit) {
        mainDispatcher.launch {
            // No launcher means onCreate found no registry, so the callback answers null.
            scheduleEventLauncher ?: return@launch callback(null)
            // findCalendar here is the overload that takes the account alone, not the callback
            // version defined in this class, so the lookup goes through whatever that member
            // returns; the callback gets null when no calendar or provider is found or access is
            // missing.
            findCalendar(event.ownerAccount)?.let { calendar ->
                findProvider(calendar.calendarType)?.let { cpi ->
                    if (cpi.hasAccess()) {
                        // True only means the launch did not throw; the outcome of the UI arrives
                        // later through scheduleEventObserver.
                        val result = launchScheduleEventUI(
                            ScheduleEventData(
                                calendar = calendar,
                                event = event
                            )
                        )
                        when (result) {
                            // The provider is told about the event before the observer is armed.
                            // The observer then hands the callback to the provider as soon as any
                            // result comes back.
                            true -> {
                                // seal first come first serve
                                cpi.onScheduleEvent(event = event)
                                // wait for scheduled event
                                scheduleEventObserver.observe {
                                    cpi.onEventScheduled(callback)
                                }
                            }
                            // No activity could handle the scheduling intent.
                            false -> callback(null)
                        }
                    } else callback(null)
                } ?: callback(null)
            } ?: callback(null)
        }
    }

    /**
     * Does nothing on any failure: unknown account or provider, no access, event not found, no
     * intent, or an owner that is neither an Activity nor a Fragment.
     */
    override fun openEvent(event: ChimeCalendarEvent) {
        mainDispatcher.launch {
            findCalendar(event.ownerAccount)?.let { calendar ->
                findProvider(calendar.calendarType)?.let { cpi ->
                    if (cpi.hasAccess()) {
                        // Looks up the event by id within its account. The intent is built only if
                        // at least one match comes back.
                        queryEvents(
                            event.ownerAccount,
                            EVENT_SELECTION,
                            arrayOf(
                                event.id
                            )
                        ) { chimeEvent ->
                            if (chimeEvent.isNotEmpty()) {
                                // The intent is built from the event passed in, not from the
                                // queried copy.
                                cpi.getEventIntent(event)?.let { eventIntent ->
                                    when (val owner = lifecycleOwner) {
                                        is Activity -> {
                                            owner.startActivity(eventIntent)
                                        }
                                        is Fragment -> {
                                            owner.requireActivity().startActivity(eventIntent)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the provider's calendar view at the given date for the account's calendar, and does
     * nothing when any step fails.
     */
    override fun openCalendar(account: String, date: Date) {
        mainDispatcher.launch {
            findCalendar(account)?.let { calendar ->
                findProvider(calendar.calendarType)?.let { cpi ->
                    if (cpi.hasAccess()) {
                        cpi.getCalendarIntent(date)?.let { intent ->
                            when (val owner = lifecycleOwner) {
                                is Activity -> {
                                    owner.startActivity(intent)
                                }
                                is Fragment -> {
                                    owner.requireActivity().startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * False when no provider exists for the type.
     */
    override fun isUIAvailable(calendarType: CalendarType): Boolean {
        return findProvider(calendarType)?.hasUI() ?: false
    }

    /**
     * Native schedule event UI
     * It will force launch native UI, which will google/microsoft android core library
     * This can be only launched if current activity result registry is available
     * Will return the status of successful launch attempt
     */
    @MainThread
    internal fun launchScheduleEventUI(data: ScheduleEventData): Boolean {
        // Only ActivityNotFoundException is turned into false; any other exception reaches the
        // caller.
        return try {
            scheduleEventLauncher?.launch(data)
            true
        } catch (e: ActivityNotFoundException) {
            LOG.error("ERROR: Can't launch calendar UI due to : ${e.message}")
            false
        }
    }

    /**
     * Raw event querying
     * It will query all registered providers asynchronously, execute callback on
     * main thread
     */
    internal fun queryEvents(
        ownerAccount: String? = null,
        selection: String,
        selectionArgs: Array<String>,
        callback: (List<ChimeCalendarEvent>) -> Unit
    ) {
        // Runs on the main dispatcher, so the callback runs on the main thread.
        mainDispatcher.launch {
            val result = mutableListOf<ChimeCalendarEvent>()
            // either we want to query only single account
            val cpis = mutableSetOf<CalendarProviderInterface>()
            // An account that matches no calendar, or whose provider is missing, leaves cpis
            // empty, and the callback then gets an empty list.
            when (ownerAccount) {
                // we query all accounts
                null -> {
                    cpis.addAll(calendarProviders)
                }
                else -> {
                    // or one exact account (by ownerAccount)
                    findCalendar(ownerAccount)?.let { calendar ->
                        findProvider(calendar.calendarType)?.let { cpi ->
                            cpis.add(cpi)
                        }
                    }
                }
            }
            // Providers without access are skipped instead of failing, so the result may be
            // partial or empty. The callback is always invoked, on the main dispatcher. Each
            // provider gets its own copy of the arguments, which it may rewrite.
            cpis.forEach { cpi ->
                if (cpi.hasAccess()) {
                    result.addAll(
                        cpi.queryEvents(selection, selectionArgs.copyOf())
                    )
                }
            }
            callback(result)
        }
    }

    /**
     * Raw calendar querying
     * It will query all registered providers asynchronously, execute callback on
     * main thread
     */
    private fun queryCalendars(
        selection: String?,
        selectionArgs: Array<String>?,
        callback: (List<ChimeCalendar>) -> Unit
    ) {
        // Iterates a copy of the provider set taken when the coroutine runs, so the results keep
        // provider order.
        mainDispatcher.launch {
            val result = mutableListOf<ChimeCalendar>()
            val cpis = mutableSetOf<CalendarProviderInterface>()
            // we query all calendars
            cpis.addAll(calendarProviders)
            cpis.forEach { cpi ->
                if (cpi.hasAccess()) {
                    result.addAll(
                        cpi.queryCalendars(selection, selectionArgs)
                    )
                }
            }
            // Called even when no provider has access, in which case the list is empty.
            callback(result)
        }
    }

    /**
     * Date selection argument
     */
    private fun Date.getDateSelectionArg(): String {
        // Epoch milliseconds followed by the suffix; for example, a Date at 1000 ms gives
        // "1000:date". Every date argument in this class is formatted this way.
        return "${this.time}:date"
    }
}
