package cz.dorvezo.softphone.chime.calendar.data

import android.os.Parcel
import android.os.Parcelable
import cz.dorvezo.ali.JNI

/**
 * An attendee of a calendar event.
 */
@JNI
data class ChimeCalendarAttendee(
    @JNI val eventId: String?,
    @JNI val name: String?,
    @JNI val email: String?,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeString(name)
        parcel.writeString(email)
    }

    companion object CREATOR : Parcelable.Creator<ChimeCalendarAttendee> {
        override fun createFromParcel(parcel: Parcel) =
            ChimeCalendarAttendee(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ChimeCalendarAttendee?> = arrayOfNulls(size)
    }
}
