/*
 * Holds room settings that come from the native side and pass between Android components as a
 * parcel. writeToParcel and createFromParcel must agree field by field, in the same order. Longs
 * are written as longs, enums by name and booleans as ints. recordingCreatedBy is the only string
 * written and read as nullable, and every other string read is asserted non-null.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable
import cz.dorvezo.ali.JNI
import cz.dorvezo.softphone.chime.role.UserRole

/**
 * A meeting room of the meeting service; a room to create is given with only its region set.
 */
@JNI
data class ChimeMeetingRoom @JNI constructor(
    val id: Long = 0,
    val version: Long = 0,
    val name: String = "",
    val password: String = "",
    val pstnPin: Long = 0,
    val pstnPassword: String = "",
    val passwordRequired: PasswordRequiredType = PasswordRequiredType.NotRequired,
    val pstnPhoneNumbers: Array<String> = emptyArray(),
    val personal: Boolean = false,
    val myRole: UserRole = UserRole.ATTENDEE,
    val lockedMeetingSession: Boolean = false,
    val lockedScreenSharing: Boolean = false,
    val recordingCreatedBy: String? = null,
    val region: String = "",
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(version)
        parcel.writeString(name)
        parcel.writeString(password)
        parcel.writeLong(pstnPin)
        parcel.writeString(pstnPassword)
        parcel.writeString(passwordRequired.name)
        // A non-null array is written with its length, so an empty list comes back from
        // createStringArray as an empty array.
        parcel.writeStringArray(pstnPhoneNumbers)
        // Booleans are written as 1 for true and 0 for false, and the reader treats any nonzero
        // int as true.
        parcel.writeInt(if (personal) 1 else 0)
        parcel.writeString(myRole.name)
        parcel.writeInt(if (lockedMeetingSession) 1 else 0)
        parcel.writeInt(if (lockedScreenSharing) 1 else 0)
        parcel.writeString(recordingCreatedBy)
        parcel.writeString(region)
    }

    companion object CREATOR : Parcelable.Creator<ChimeMeetingRoom> {
        /**
         * The arguments are positional and must follow the write order above. A shifted read would
         * misplace values or throw, because valueOf rejects names outside its enum.
         */
        override fun createFromParcel(parcel: Parcel) = ChimeMeetingRoom(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            PasswordRequiredType.valueOf(parcel.readString()!!),
            parcel.createStringArray()!!,
            parcel.readInt() != 0,
            UserRole.valueOf(parcel.readString()!!),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString()!!,
        )

        override fun newArray(size: Int): Array<ChimeMeetingRoom?> = arrayOfNulls(size)
    }
}
