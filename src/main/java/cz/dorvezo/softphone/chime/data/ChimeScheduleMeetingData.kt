/*
 * Holds the details of a meeting being scheduled and carries them across Android Parcels.
 * writeToParcel writes a room-presence int, then the room, both strings and both dates in a fixed
 * order. createFromParcel reads them back in exactly that order, so any field change must be made
 * on both sides.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class ChimeScheduleMeetingData(
    var room: ChimeMeetingRoom? = null,
    var eventTitle: String = "",
    var userDescription: String = "",
    var eventStartDate: Date? = null,
    var eventEndDate: Date? = null
): Parcelable {
    /**
     * Valid only with a room, a non-empty title and both dates, with start strictly before end;
     * equal start and end times fail.
     */
    fun isValid() = room != null
            && eventTitle.isNotEmpty()
            && eventStartDate != null
            && eventEndDate != null
            && (eventStartDate!!.before(eventEndDate!!))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag for the nullable room
        if (room == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            room!!.writeToParcel(parcel, 0)
        }

        parcel.writeString(eventTitle)
        parcel.writeString(userDescription)
        // Dates go through Java serialization, so a null date comes back as null.
        parcel.writeSerializable(eventStartDate)
        parcel.writeSerializable(eventEndDate)
    }

    companion object CREATOR : Parcelable.Creator<ChimeScheduleMeetingData> {
        override fun createFromParcel(parcel: Parcel): ChimeScheduleMeetingData {
            val roomAvailable = parcel.readInt()
            val room = if (roomAvailable == 0) {
                null
            } else {
                // The room's fields are read inline from the same parcel, at the spot where
                // writeToParcel wrote them.
                ChimeMeetingRoom.createFromParcel(parcel)
            }

            // The !! on both strings holds because writeToParcel always writes the two
            // non-nullable string fields.
            return ChimeScheduleMeetingData(
                room,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?
            )
        }

        override fun newArray(size: Int): Array<ChimeScheduleMeetingData?> {
            return arrayOfNulls(size)
        }

    }
}
