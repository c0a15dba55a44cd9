package cz.dorvezo.softphone.history.model

import android.os.Parcel
import android.os.Parcelable
import cz.dorvezo.libsoftphone.event.CallEvent

/**
 * One row of the history list: consecutive calls with the same party, told by the newest of them.
 */
class CallLogGroup(
    val uri: String,
    val displayName: String?,
    val accountId: String?,
    /** The calls' event ids, newest first. */
    val eventIds: LongArray,
    val timestamp: Long,
    val incoming: Boolean,
    val missed: Boolean,
    val recorded: Boolean,
) : Parcelable {

    /** The party's name, or its uri when it has none. */
    val title: String get() = if (displayName.isNullOrEmpty()) uri else displayName

    override fun describeContents() = 0

    /**
     * Fields are written in the order CREATOR reads them, and changing one side alone misreads
     * every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uri)
        dest.writeString(displayName)
        dest.writeString(accountId)
        dest.writeLongArray(eventIds)
        dest.writeLong(timestamp)
        // The three flags go in one array that is read back by index, so the order incoming,
        // missed, recorded must match.
        dest.writeBooleanArray(booleanArrayOf(incoming, missed, recorded))
    }

    companion object {
        /** The group of the calls, newest first. */
        fun of(events: List<CallEvent>): CallLogGroup {
            // Throws on an empty list. Every field but the ids comes from the first call, which is
            // the newest.
            val newest = events[0]
            return CallLogGroup(
                newest.remoteUser.uri, newest.remoteUser.toStreamParty().displayName, newest.accountId,
                events.map { it.eventId }.toLongArray(), newest.timestamp,
                newest.isIncoming, newest.isMissed, newest.isRecorded
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CallLogGroup> {
            override fun createFromParcel(source: Parcel): CallLogGroup {
                // writeToParcel always writes the uri and both arrays, so these !! hold for
                // parcels it wrote.
                val uri = source.readString()!!
                val displayName = source.readString()
                val accountId = source.readString()
                val eventIds = source.createLongArray()!!
                val timestamp = source.readLong()
                val flags = source.createBooleanArray()!!
                return CallLogGroup(uri, displayName, accountId, eventIds, timestamp, flags[0], flags[1], flags[2])
            }

            override fun newArray(size: Int) = arrayOfNulls<CallLogGroup>(size)
        }
    }
}
