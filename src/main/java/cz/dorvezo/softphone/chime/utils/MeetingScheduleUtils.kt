package cz.dorvezo.softphone.chime.utils

import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The link that opens a meeting room; the calendar tells meetings apart by it. */
private const val MEETING_LINK_FORMAT = "https://meet-get-together.biz/%010d"

/** The date of a text written in the format, in the phone's time zone. */
fun String.getParsedDateClient(format: String): Date = SimpleDateFormat(format, Locale.getDefault()).parse(this)!!

/** The date written in the format, in the phone's time zone. */
fun Date.getStringDateClient(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/**
 * A scheduled meeting's event description: the user's own text, then from "Id:" on the room's id
 * and link (ChimeCalendarEvent reads the user's text back up to "Id:" and the meeting by its link).
 */
fun getMeetingEventDescription(data: ChimeScheduleMeetingData): String {
    // The room must be set, or the !! throws.
    val roomId = data.room!!.id
    // Room id 42 gives a link ending in 0000000042. trim drops the leading blank lines when the
    // user's text is empty.
    return "${data.userDescription}\n\nId: $roomId\n${MEETING_LINK_FORMAT.format(roomId)}".trim()
}
