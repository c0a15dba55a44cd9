/*
 * Reads calendars, events and attendees from the Android calendar content provider, and builds
 * intents that open the Google Calendar app for viewing, creating or browsing events. Every read
 * goes through the generic query helper, which returns an empty list when calendar permission is
 * missing. Event and calendar reads run on the Default dispatcher under a shared mutex, and their
 * callbacks are delivered on the main dispatcher. Scheduling is a two-step handshake:
 * onScheduleEvent records the meeting link and snapshots the highest event _id, then
 * onEventScheduled searches only newer rows for that link. Provider availability is written into
 * the shared calendarsStateInfo map at construction and after permission requests.
 */
package cz.dorvezo.softphone.chime.calendar.providers

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarAttendee
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import cz.dorvezo.softphone.chime.calendar.data.ProviderState
import cz.dorvezo.util.InternalLiveData
import cz.dorvezo.util.Permissions
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GoogleCalendarProvider(override var calendarsStateInfo: InternalLiveData<CalendarsStateInfo>?) :
    CalendarProviderInterface {

    companion object {
        /**
         * ANDed onto every selection in queryCalendars before conversion, so calendar results are
         * limited to rows matching it.
         */
        private const val PRIMARY_CALENDAR_SELECTION = "isPrimary = 1"
        private const val ATTENDEE_SELECTION = "${CalendarContract.Attendees.EVENT_ID} = ?"
        /**
         * Takes latestEventId as its only argument, so it matches rows whose _id is above the
         * snapshot; a snapshot of 0 matches every event.
         */
        private const val PENDING_EVENT_SELECTION = "${CalendarContract.Events._ID} > ?"

        private const val UI_SUPPORT_PACKAGE = "com.google.android.calendar"

        private val ATTENDEE_PROJECTION = arrayOf(
            CalendarContract.Attendees.EVENT_ID,
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
        )

        /**
         * Cursor columns are read by name through getColumnIndex, so the order of entries here
         * does not matter.
         */
        internal val CALENDAR_PROJECTION = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
        )

        internal val EVENT_PROJECTION = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.OWNER_ACCOUNT,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
        )
    }

    override val calendarType: CalendarType
        get() = CalendarType.GOOGLE

    /**
     * Held around event and calendar reads; queryAttendees and the max-id lookup run without it.
     */
    @Volatile
    private var mutex = Mutex()

    private val resolver: ContentResolver = AndroidUtil.getApplicationContext().contentResolver
    /**
     * Every asynchronous method launches here, so its callback runs on the main thread after the
     * blocking work has finished on Default.
     */
    private val mainDispatcher = CoroutineScope(Dispatchers.Main)

    /**
     * Written asynchronously by updateLatestEventId and read by onEventScheduled as the lower
     * bound for new events; release resets it to 0.
     */
    var latestEventId: Long = 0

    /**
     * Empty means no schedule is pending, in which case onEventScheduled answers null without
     * querying.
     */
    private var pendingEventLink: String = ""

    init {
        // Publishes availability as soon as the provider exists, so observers don't wait for a
        // permission request.
        updateState()
    }

    override fun release() {
        // Nulling the holder turns later updateState calls into no-ops, because updateState goes
        // through a safe call.
        calendarsStateInfo = null
        latestEventId = 0
        pendingEventLink = ""
    }

    fun updateState() = calendarsStateInfo?.updateValue {
        // With permission granted the GOOGLE entry becomes Available; without it the entry becomes
        // LoggedOut.
        it.internal[calendarType] = if (hasAccess()) ProviderState.Available else ProviderState.LoggedOut
    }

    override fun hasAccess(): Boolean {
        return Permissions.CALENDAR.isGranted()
    }

    override fun hasUI(): Boolean {
        // The intent carries only a package, so any activity in that package resolving with
        // MATCH_DEFAULT_ONLY counts as UI support.
        val intent = Intent().apply { setPackage(UI_SUPPORT_PACKAGE) }
        return AndroidUtil.getApplicationContext().packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            ).isNotEmpty()
    }

    override fun getEventIntent(event: ChimeCalendarEvent): Intent? = if (hasUI()) {
        Intent().apply {
            // An empty id opens the insert screen on the base events URI; an id such as "42" is
            // appended and viewed. A non-numeric id throws in toLong.
            data = if (event.id.isEmpty()) CalendarContract.Events.CONTENT_URI
            else ContentUris.withAppendedId(
                CalendarContract.Events.CONTENT_URI,
                event.id.toLong()
            )
            action = if (event.id.isNotEmpty()) Intent.ACTION_VIEW else Intent.ACTION_INSERT
            setPackage(UI_SUPPORT_PACKAGE)
        }
    } else {
        null
    }

    override fun getCalendarIntent(date: Date): Intent? = if (hasUI()) {
        Intent().apply {
            // Produces CONTENT_URI plus "/time/<millis>", for example .../time/1700000000000,
            // which opens the app at that moment.
            data = CalendarContract.CONTENT_URI.buildUpon().appendPath("time").let { builder ->
                ContentUris.appendId(builder, date.time)
            }.build()
            setPackage(UI_SUPPORT_PACKAGE)
        }
    } else {
        null
    }

    override fun onScheduleEvent(event: ChimeCalendarEvent) {
        pendingEventLink = event.meetingLink
        // Taking the snapshot before the event is created lets onEventScheduled ignore every event
        // that already existed.
        updateLatestEventId()
    }

    override fun onEventScheduled(callback: (ChimeCalendarEvent?) -> Unit) {
        if (pendingEventLink.isNotEmpty()) {
            // Only events whose _id is above the snapshot taken in onScheduleEvent are read; the
            // last of them that carries the pending meeting link is passed back.
            queryEvents(
                PENDING_EVENT_SELECTION, arrayOf(latestEventId.toString())
            ) { events ->
                callback(events.lastOrNull { it.meetingLink == pendingEventLink })
                // Cleared after the callback runs, so a second call without a new onScheduleEvent
                // answers null at once.
                pendingEventLink = ""
            }
        } else {
            callback(null)
        }
    }

    private fun updateLatestEventId() {
        mainDispatcher.launch {
            latestEventId = withContext(Dispatchers.Default) {
                var latestId = 0L
                // The aggregate returns a single row; latestId stays 0 when no row comes back, for
                // example when permission is missing.
                query(CalendarContract.Events.CONTENT_URI, arrayOf("MAX(_id) as max_id"), null, null) {
                    latestId = it.getLong(it.getColumnIndex("max_id"))
                }
                return@withContext latestId
            }
        }
    }

    override fun queryEvents(selection: String?, args: Array<String>?, callback: (List<ChimeCalendarEvent>) -> Unit) {
        mainDispatcher.launch {
            // Selection conversion happens on the main thread; only the resolver work is moved to
            // Default.
            val nativeSelection = selection?.let { ChimeCalendarContract.Events.convertSelectionToNative(it) }
            val events = withContext(Dispatchers.Default) {
                mutex.withLock {
                    query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, nativeSelection, args) {
                        ChimeCalendarEvent(
                            it.getString(it.getColumnIndex(CalendarContract.Events._ID)),
                            it.getString(it.getColumnIndex(CalendarContract.Events.CALENDAR_ID)),
                            it.getString(it.getColumnIndex(CalendarContract.Events.OWNER_ACCOUNT)),
                            it.getString(it.getColumnIndex(CalendarContract.Events.TITLE)),
                            it.getString(it.getColumnIndex(CalendarContract.Events.DESCRIPTION)),
                            Date(it.getLong(it.getColumnIndex(CalendarContract.Events.DTSTART))),
                            Date(it.getLong(it.getColumnIndex(CalendarContract.Events.DTEND)))
                        )
                    }
                }
            }
            // One attendee query runs per event, one after another, and replaces whatever
            // attendees list the event held.
            events.forEach { event ->
                event.attendees = ArrayList<ChimeCalendarAttendee>()
                (event.attendees as ArrayList).addAll(queryAttendees(ATTENDEE_SELECTION, arrayOf(event.id)))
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
            val queryPrimaryCalendarSelection = StringBuilder().apply {
                // A selection of "a = ?" becomes "a = ? AND isPrimary = 1", while a null or empty
                // selection becomes just "isPrimary = 1".
                append(selection ?: "")
                if (selection.isNullOrEmpty().not()) { append(" AND ") }
                append(PRIMARY_CALENDAR_SELECTION)
            }.toString()
            val nativeSelection = ChimeCalendarContract.Calendars.convertSelectionToNative(queryPrimaryCalendarSelection)

            val calendars = withContext(Dispatchers.Default) {
                mutex.withLock {
                    query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, nativeSelection, args) {
                        ChimeCalendar(
                            it.getString(it.getColumnIndex(CalendarContract.Calendars._ID)),
                            it.getString(it.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)),
                            it.getString(it.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT))
                        ).apply {
                            // Tags each calendar with this provider's type so callers can tell
                            // which provider it came from.
                            calendarType = this@GoogleCalendarProvider.calendarType
                        }
                    }
                }
            }
            callback(calendars)
        }
    }

    /**
     * Attendee rows are matched by event id through ATTENDEE_SELECTION; an event with no attendees
     * yields an empty list.
     */
    suspend fun queryAttendees(selection: String, args: Array<String>): List<ChimeCalendarAttendee> =
        withContext(Dispatchers.Default) {
            query(CalendarContract.Attendees.CONTENT_URI, ATTENDEE_PROJECTION, selection, args) {
                val eventId = it.getString(it.getColumnIndex(CalendarContract.Attendees.EVENT_ID))
                val attendeeName = it.getString(it.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME))
                val attendeeEmail = it.getString(it.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL))
                ChimeCalendarAttendee(eventId, attendeeName, attendeeEmail)
            }
        }

    /**
     * Blocking call: callers wrap it in Dispatchers.Default. Each cursor row is mapped by
     * processCursor, and use closes the cursor even if mapping throws.
     */
    fun <T> query(
        uri: Uri,
        projection: Array<String>,
        selection: String?,
        args: Array<String>?,
        processCursor: (cursor: Cursor) -> T
    ): List<T> {
        return ArrayList<T>().apply {
            // Without calendar permission, the empty list is returned and the resolver is never
            // touched.
            if (hasAccess().not()) {
                return@apply
            }
            // Rewrites args in place, so the caller's array also loses its ":date" suffixes.
            processArgs(args)
            // A null cursor from the resolver is skipped and yields an empty list.
            resolver.query(uri, projection, selection, args, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    add(processCursor(cursor))
                }
            }
        }
    }

    // Strips the ":date" suffix from numeric arguments before they reach the resolver.
    private fun processArgs(args: Array<String>?) {
        if (args.isNullOrEmpty()) return
        args.forEachIndexed { index, s ->
            val regex = Regex(pattern = "[0-9]*:date")
            if (regex.matches(s)) {
                args[index] = s.replace(oldValue = ":date", newValue = "")
            }
        }
    }

    fun requestPermission() {
        val permission = Permissions.CALENDAR
        // A denial shows a toast and republishes state as LoggedOut; a grant republishes state
        // only when the permission reads as granted again.
        permission.request { _, status ->
            if (status.isGranted().not()) {
                AndroidUtil.toast(true, R.string.chime_permission_error_calendar)
                updateState()
                return@request
            }
            if (permission.isGranted()) updateState()
        }
    }
}
