/*
 * Bridges a native calendar backend to the app's calendar provider interface. Each query starts on
 * the main dispatcher, converts date arguments with processArgs, and inlines arguments into a
 * where clause with parseSelection. It then runs the native query on Dispatchers.Default under a
 * shared mutex and hands the list back on the main thread. State changes and event updates arrive
 * through an observer registered at construction and removed in release. Scheduling is a
 * handshake: onScheduleEvent records the event, onEventScheduled stores a callback and calls sync,
 * and the next update resolves it by meetingLink.
 */
package cz.dorvezo.softphone.chime.calendar.providers

import cz.dorvezo.ali.JNI
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.softphone.chime.calendar.data.CalendarEventsUpdate
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.calendar.data.LoginState
import cz.dorvezo.softphone.chime.calendar.data.ProviderState
import cz.dorvezo.util.InternalLiveData

import java.sql.SQLException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Suppress("PrivatePropertyName")
abstract class ExternalCalendarProvider(
    @field:JNI final override val calendarType: CalendarType,
    calendarsStateInfo: InternalLiveData<CalendarsStateInfo>?
) : CalendarProviderInterface {
    override var calendarsStateInfo: InternalLiveData<CalendarsStateInfo>? = calendarsStateInfo

    /**
     * Serializes the native query calls, so calendar and event queries never run against the
     * backend at the same time.
     */
    @Volatile
    private var mutex = Mutex()

    private val mainDispatcher: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Holds the event awaiting confirmation until an update resolves it, a newer event replaces
     * it, or release clears it.
     */
    private var pendingEvent: ChimeCalendarEvent? = null
    private var pendingEventCallback: ((ChimeCalendarEvent?) -> Unit)? = null

    /**
     * Declared before the init block, so it is already initialized when init passes it to
     * observeUpdates.
     */
    private val observer = object : ExternalCalendarObserver {
        override val calendarType: CalendarType = this@ExternalCalendarProvider.calendarType

        override fun onEventsUpdated(update: CalendarEventsUpdate) {
            checkPendingEventUpdate(update)
        }

        override fun onStateChanged(state: ProviderState) {
            updateState(state)
        }
    }

    /**
     * The current native state is published before the observer is registered, so the shared map
     * already has this provider's entry when change notifications begin.
     */
    init {
        if (!isAvailable())
            throw IllegalStateException("Can't create provider for unavailable calendar ${calendarType.name}")

        updateState()
        observeUpdates(observer)
    }

    override fun hasAccess(): Boolean = getLoginState() == LoginState.LoggedIn

    override fun queryEvents(
        selection: String?,
        args: Array<String>?,
        callback: (List<ChimeCalendarEvent>) -> Unit
    ) {
        mainDispatcher.launch {
            // Must run before parseSelection because it rewrites date arguments in the caller's
            // array in place.
            processArgs(args)
            val events = withContext(Dispatchers.Default) {
                mutex.withLock {
                    queryEventsNative(parseSelection(selection, args))
                }.asList()
            }
            callback(events)
        }
    }

    override fun queryCalendars(
        selection: String?,
        args: Array<String>?,
        callback: (List<ChimeCalendar>) -> Unit
    ) {
        mainDispatcher.launch {
            processArgs(args)
            val calendars = withContext(Dispatchers.Default) {
                mutex.withLock {
                    // Each returned calendar is tagged with this provider's type before it reaches
                    // the callback.
                    queryCalendarsNative(parseSelection(selection, args)).asList()
                        .onEach { it.calendarType = calendarType }
                }
            }
            callback(calendars)
        }
    }

    /**
     * A newer scheduled event supersedes the earlier handshake, and any waiting callback is
     * answered with null.
     */
    override fun onScheduleEvent(event: ChimeCalendarEvent) {
        pendingEvent = event
        pendingEventCallback?.invoke(null)
        pendingEventCallback = null
    }

    /**
     * The callback is kept only while an event is pending; otherwise it is dropped without being
     * called. The update that sync leads to reaches checkPendingEventUpdate through the observer.
     */
    override fun onEventScheduled(callback: (ChimeCalendarEvent?) -> Unit) {
        pendingEvent?.let {
            pendingEventCallback = callback
            sync()
        }
    }

    override fun release() {
        calendarsStateInfo = null
        pendingEvent = null
        pendingEventCallback = null

        // The observer is removed only while the native side still reports the calendar as
        // available.
        if (isAvailable()) cancelObserveUpdates(observer)
    }

    /**
     * The default argument calls getProviderState on every call, so updateState() stores the live
     * state. Nothing happens once release has set the holder to null.
     */
    private fun updateState(newState: ProviderState = getProviderState()) =
        calendarsStateInfo?.updateValue {
            it.internal[calendarType] = newState
        }

    /**
     * Acts only while both an event and a callback are waiting. A failed update, or one with
     * totalCount 0, resolves the handshake with null at once.
     */
    private fun checkPendingEventUpdate(update: CalendarEventsUpdate) {
        if (pendingEvent != null && pendingEventCallback != null) {
            if (update.isSuccess && update.totalCount != 0) {
                val idArgs = update.recentIds
                // This emits one "id = ?" clause per recent id, joined with OR, so the argument
                // count always equals the placeholder count and any recent event matches.
                val selection = idArgs.joinToString(" OR ") {
                    PENDING_EVENT_SELECTION
                }
                queryEvents(selection, idArgs) { events ->
                    val externalEvent = events.firstOrNull {
                        // Only an event whose meetingLink matches the scheduled one is reported.
                        // If none matches, the callback receives null; after release none is left.
                        it.meetingLink == pendingEvent?.meetingLink
                    }
                    pendingEventCallback?.invoke(externalEvent)
                    pendingEvent = null
                    pendingEventCallback = null
                }
            } else {
                pendingEventCallback?.invoke(null)
                pendingEvent = null
                pendingEventCallback = null
            }
        }
    }

    @JNI
    protected external fun isAvailable(): Boolean

    @JNI
    external fun getProviderState(): ProviderState

    @JNI
    external fun isRequestPending(): Boolean

    @JNI
    external fun logIn()

    @JNI
    external fun logOut()

    @JNI
    external fun getLoginState(): LoginState

    @JNI
    external fun sync()

    @JNI
    private external fun observeUpdates(observer: ExternalCalendarObserver)

    @JNI
    private external fun cancelObserveUpdates(observer: ExternalCalendarObserver)

    @JNI
    private external fun queryCalendarsNative(whereClause: String): Array<ChimeCalendar>

    @JNI
    private external fun queryEventsNative(whereClause: String): Array<ChimeCalendarEvent>

    // Substitutes each '?' placeholder with the next argument as a quoted literal.
    internal fun parseSelection(
        selection: String?,
        args: Array<String>?
    ): String {
        // A null or empty selection gives an empty clause, and any arguments are left unused.
        if (selection.isNullOrEmpty()) return ""

        val query = StringBuilder(selection)
        var next = 0
        args?.forEach {
            // Each argument is wrapped in single quotes with embedded quotes doubled, so a value
            // like O'Brien becomes 'O''Brien'. The search for the next '?' starts after the last
            // argument put in, so a '?' inside an argument is kept as it is.
            val at = query.indexOf("?", next)
            // Arguments beyond the last placeholder are skipped. For example, "id = ?" with a and
            // b gives id = 'a'.
            if (at < 0) return@forEach
            val literal = "'${it.replace("'", "''")}'"
            query.replace(at, at + 1, literal)
            // For "id = ? OR id = ?" with a and b, the '?' at 5 becomes 'a' and next becomes 8,
            // which gives id = 'a' OR id = 'b'.
            next = at + literal.length
        }

        // A '?' left over after all arguments are used means too few arguments were given, which
        // is an error.
        if (query.indexOf("?", next) >= 0)
            throw SQLException("Incomplete query arguments.")

        return query.toString()
    }

    // Converts "<milliseconds>:date" arguments into native timestamp values.
    internal fun processArgs(args: Array<String>?) {
        if (args.isNullOrEmpty()) return
        args.forEachIndexed { idx, arg ->
            if (Regex("[0-9]*:date").matches(arg))
                // For example, 5000:date is replaced by the string form of the Timestamp value
                // built from 5000 milliseconds.
                args[idx] = Timestamp.fromMilliseconds(
                    arg.replace(":date", "").toLong()
                ).value.toString()
        }
    }

    companion object {
        /**
         * Repeated once per recent id when looking up the pending event.
         */
        private const val PENDING_EVENT_SELECTION = "id = ?"
    }
}
