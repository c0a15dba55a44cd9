/*
 * Maps the app's own column names for calendars and events onto the Android calendar provider's
 * column names, so selection strings written with the app's names can be rewritten for native
 * queries. It also supplies an activity-result contract that builds an event intent from the
 * provider matching the calendar's type and fills it with the event's fields.
 */
package cz.dorvezo.softphone.chime.calendar.providers

import android.content.Context
import android.content.Intent
import android.provider.BaseColumns
import android.provider.CalendarContract
import androidx.activity.result.contract.ActivityResultContract
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProviders
import cz.dorvezo.softphone.chime.calendar.data.CalendarType

// Allow abstraction of calendar provider's contracts
class ChimeCalendarContract {

    class Calendars {
        companion object {
            /**
             * These keys are the names used in selection strings, and each must stand between
             * spaces or the string bounds to be rewritten.
             */
            const val ID = "id"
            const val OWNER_ACCOUNT = "ownerAccount"
            const val CALENDAR_DISPLAY_NAME = "calendarName"

            private val nativeContractMapping = mapOf(
                ID to BaseColumns._ID,
                OWNER_ACCOUNT to CalendarContract.Calendars.OWNER_ACCOUNT,
                CALENDAR_DISPLAY_NAME to "calendar_displayName"
            )

            fun convertSelectionToNative(chimeSelectionString: String): String {
                return convertSelection(nativeContractMapping, chimeSelectionString)
            }
        }
    }

    class Events {
        companion object {
            const val ID = "id"
            const val CALENDAR_ID = "calendarId"
            const val OWNER_ACCOUNT = "ownerAccount"
            const val TITLE = "title"
            const val DESCRIPTION = "description"
            const val DTSTART = "eventStartDate"
            const val DTEND = "eventEndDate"

            private val nativeContractMapping = mapOf(
                ID to BaseColumns._ID,
                CALENDAR_ID to CalendarContract.Events.CALENDAR_ID,
                OWNER_ACCOUNT to CalendarContract.Events.OWNER_ACCOUNT,
                TITLE to CalendarContract.Events.TITLE,
                DESCRIPTION to CalendarContract.Events.DESCRIPTION,
                DTSTART to CalendarContract.Events.DTSTART,
                DTEND to CalendarContract.Events.DTEND
            )

            fun convertSelectionToNative(chimeSelectionString: String): String {
                return convertSelection(nativeContractMapping, chimeSelectionString)
            }
        }
    }

    /**
     * findProvider picks the provider for the calendar's type, and that provider's event intent is
     * the base the extras are added to.
     */
    class ScheduleEventWithNativeUIContract(
        private val findProvider: (CalendarType) -> CalendarProviderInterface,
    ) : ActivityResultContract<ChimeCalendarProviders.ScheduleEventData, String?>() {
        override fun createIntent(context: Context, data: ChimeCalendarProviders.ScheduleEventData): Intent {
            var intent: Intent? = null
            findProvider(data.calendar.calendarType).getEventIntent(data.event)?.apply {
                intent = this;
                putExtra(CalendarContract.Events.OWNER_ACCOUNT, data.event.ownerAccount)
                putExtra(CalendarContract.Events.CALENDAR_ID, data.event.calendarId)
                putExtra(CalendarContract.Events.TITLE, data.event.title)
                putExtra(CalendarContract.Events.DESCRIPTION, data.event.description)
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, data.event.eventStartDate.time)
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, data.event.eventEndDate.time)
            }
            // If the provider gives no intent, an empty Intent with no extras is returned.
            return intent ?: Intent()
        }

        override fun parseResult(resultCode: Int, result: Intent?): String? {
            // Returns the string form of the result intent, or null when the activity returned no
            // data.
            return result?.toString()
        }
    }

    companion object {
        private fun convertSelection(
            adapterMap: Map<String, String>,
            chimeSelectionString: String
        ): String {
            // Entries are applied one after another in the map's insertion order, and each works
            // on the text left by the ones before it.
            val nativeSelectionString = StringBuilder(chimeSelectionString)
            for (entry in adapterMap) {
                // Match the key only as a whole word delimited by spaces or string bounds
                val token = "(^| )${entry.key}( |$)".toRegex()
                    .find(nativeSelectionString)
                    ?.groups?.get(0)
                    ?.value
                // No whole-word match leaves the text unchanged for this entry. This includes a
                // key joined directly to an operator, as in "id=?".
                if (token.isNullOrEmpty()) continue

                // The matched token keeps its surrounding spaces, so only the key inside it is
                // swapped: in "id = ?" the token is "id " and becomes "_id ".
                val replace = token.replace(entry.key, entry.value)
                // The token is then used as a pattern that replaces every occurrence, so "id = ?
                // OR id = ?" becomes "_id = ? OR _id = ?".
                val replaced = token.toRegex().replace(nativeSelectionString, replace)
                nativeSelectionString.clear()
                nativeSelectionString.append(replaced)
            }
            return nativeSelectionString.toString()
        }
    }
}
