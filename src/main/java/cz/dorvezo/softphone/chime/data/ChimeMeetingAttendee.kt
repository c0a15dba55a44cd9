/*
 * Holds an attendee as the meeting service reports it, and makes it parcelable so it can pass
 * between Android components. writeToParcel and CREATOR must keep the same field order, with the
 * role stored by its enum name.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable
import cz.dorvezo.ali.JNI
import cz.dorvezo.softphone.chime.role.UserRole

/**
 * An attendee of a meeting as the meeting service knows it at the join.
 */
@JNI
data class ChimeMeetingAttendee @JNI constructor(
    val attendeeId: String,
    val name: String,
    val role: UserRole,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attendeeId)
        parcel.writeString(name)
        parcel.writeString(role.name)
    }

    companion object CREATOR : Parcelable.Creator<ChimeMeetingAttendee> {
        /**
         * readString()!! throws on a null entry, and valueOf throws on a role name that UserRole
         * does not have.
         */
        override fun createFromParcel(parcel: Parcel) = ChimeMeetingAttendee(
            parcel.readString()!!,
            parcel.readString()!!,
            UserRole.valueOf(parcel.readString()!!),
        )

        override fun newArray(size: Int): Array<ChimeMeetingAttendee?> = arrayOfNulls(size)
    }
}
