package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable
import cz.dorvezo.ali.JNI

/**
 * What the meeting service answers a join with: the meeting's media session and one's attendee
 * in it, with the token the media session is joined with.
 */
@JNI
data class ChimeJoinMeetingInfo @JNI constructor(
    val meetingId: String,
    val mediaRegion: String,
    val attendeeId: String,
    val externalUserId: String,
    val joinToken: String,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Parcels are positional: this order must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(meetingId)
        parcel.writeString(mediaRegion)
        parcel.writeString(attendeeId)
        parcel.writeString(externalUserId)
        parcel.writeString(joinToken)
    }

    companion object CREATOR : Parcelable.Creator<ChimeJoinMeetingInfo> {
        /**
         * Reads the five strings in the order written; !! holds because every written field is
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel) = ChimeJoinMeetingInfo(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
        )

        override fun newArray(size: Int): Array<ChimeJoinMeetingInfo?> = arrayOfNulls(size)
    }
}
