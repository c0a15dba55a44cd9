/*
 * Holds one calendar event and derives meeting details from its description: a link matching a
 * fixed pattern marks it as a meeting, ten digits taken from that link give the meeting id, and
 * the text before a delimiter is the description shown to the user. It also writes itself to an
 * Android Parcel and is rebuilt by Creator, whose read order must match the write order in
 * writeToParcel exactly.
 */
package cz.dorvezo.softphone.chime.calendar.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import cz.dorvezo.ali.JNI
import java.util.Calendar
import java.util.Date

@JNI
data class ChimeCalendarEvent(
    @JNI var id: String = "",
    @JNI var calendarId: String = "",
    @JNI val ownerAccount: String = "",
    @JNI val title: String?,
    @JNI val description: String?,
    @JNI val eventStartDate: Date,
    @JNI val eventEndDate: Date,
    @JNI var attendees: List<ChimeCalendarAttendee>? = null,
) :
        Parcelable {

    /**
     * Finds the first https link whose host ends in the fixed suffix and whose path is ten digits.
     * A null description becomes the text "null", which never matches, so the result is then
     * empty.
     */
    val meetingLink: String
        get() = MEETING_FILTER.find(description.toString())?.value ?: ""

    val isMeetingEvent: Boolean
        get() = meetingLink.isNotEmpty()

    val meetingId: String?
        get() {
            return if (isMeetingEvent) {
                // Takes the first run of ten digits in the link; the link pattern guarantees at
                // least one exists.
                MEETING_ID.find(meetingLink)?.value
            } else {
                null
            }
        }

    @Suppress("unused")
    val isMeetingRunning: Boolean
        get() {
            return if (!isMeetingEvent) {
                false
            } else {
                val now = Calendar.getInstance().time
                // Both bounds are exclusive, so at exactly the start or end time the meeting is
                // not running.
                now.after(eventStartDate) && now.before(eventEndDate)
            }
        }

    val userDescription: String
        get() = if (description.isNullOrEmpty()) {
            ""
        } else {
            // Keeps the text before the first delimiter, e.g. "Weekly sync\nId: 42" gives "Weekly
            // sync". Without a delimiter the whole description is kept, trimmed.
            description.substringBefore(DESCRIPTION_DELIMITER).trim()
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(calendarId)
        parcel.writeString(ownerAccount)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeSerializable(eventStartDate)
        parcel.writeSerializable(eventEndDate)
        // Attendees are written as a flag, 1 or 0, then the size and each attendee, so a null list
        // and an empty list stay distinct.
        val attendees = attendees
        if (attendees != null) {
            parcel.writeInt(1)
            parcel.writeInt(attendees.size)

            for (attendee in attendees) {
                attendee.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<ChimeCalendarEvent> {
        @SuppressLint("UseRequireInsteadOfGet", "VisibleForTests")
        override fun createFromParcel(parcel: Parcel): ChimeCalendarEvent {
            // These asserts hold for parcels from writeToParcel, which writes these three fields
            // as non-null strings.
            val id = parcel.readString()!!
            val calendarId = parcel.readString()!!
            val ownerAccount = parcel.readString()!!
            val title = parcel.readString()
            val description = parcel.readString()
            val eventStartDate = parcel.readSerializable() as Date
            val eventEndDate = parcel.readSerializable() as Date


            var attendees: List<ChimeCalendarAttendee>? = null

            if (parcel.readInt() != 0) {
                attendees = mutableListOf()
                // The count is read once when the range is built, before any attendee is read.
                for (i in 0 until parcel.readInt()) {
                    val attendee = ChimeCalendarAttendee.createFromParcel(parcel)
                    attendees.add(attendee)
                }
            }

            return ChimeCalendarEvent(
                id,
                calendarId,
                ownerAccount,
                title,
                description,
                eventStartDate,
                eventEndDate,
                attendees
            )
        }

        override fun newArray(size: Int): Array<ChimeCalendarEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChimeCalendarEvent> = Creator()

        private val MEETING_ID = "[0-9]{10}".toRegex()
        private val MEETING_FILTER = "https://[^\\s/]*-get-together\\.biz/$MEETING_ID".toRegex()

        private const val DESCRIPTION_DELIMITER = "Id:"
    }
}
