/*
 * Pairs an attendee with a Chime video tile state and its broadcaster. Equality and hashing use
 * only attendeeId and tileId, so two tiles whose state or broadcaster differ still count as equal.
 */
package cz.dorvezo.softphone.chime.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState

data class VideoCollectionTile(
    val attendeeId: String,
    val attendeeName: String,
    val videoTileState: VideoTileState,
    val videoStreamBroadcaster: VideoStreamBroadcaster,
    val tileId: Int = videoTileState.tileId
) {
    /**
     * Any pause state other than Unpaused counts as inactive.
     */
    fun isActive() = videoTileState.pauseState == VideoPauseState.Unpaused

    fun isContent() = videoTileState.isContent

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoCollectionTile) return false
        if (attendeeId != other.attendeeId) return false
        return tileId == other.tileId
    }

    override fun hashCode(): Int {
        // Combines the same two fields as equals, keeping hashCode consistent with it.
        var result = attendeeId.hashCode()
        result = 31 * result + tileId
        return result
    }
}
