package cz.dorvezo.softphone.chime.controller

import cz.dorvezo.softphone.chime.data.VideoCollectionTile
import cz.dorvezo.softphone.chime.data.VideoStreamView

/**
 * What the meeting screen's tiles ask of the live session: the video of an attendee and the
 * binding of a view to it.
 */
interface MeetingViewBinder {

    /**
     * Which tiles a lookup considers: DEFAULT any (a screen share first), ATTENDEE the attendees'
     * cameras only, CONTENT the screen shares only.
     */
    enum class VideoPriority { DEFAULT, ATTENDEE, CONTENT }

    /** The attendee's tile whose video flows, null when none does. */
    fun findActiveVideo(attendeeId: String, priority: VideoPriority = VideoPriority.DEFAULT): VideoCollectionTile?

    /** The attendee's tile whose video is paused, null when none is. */
    fun findPausedVideo(attendeeId: String, priority: VideoPriority = VideoPriority.DEFAULT): VideoCollectionTile?

    fun getActiveVideoCount(priority: VideoPriority = VideoPriority.DEFAULT): Int

    /** The view shows the tile's video from now on, and no other tile's. */
    fun bindView(videoView: VideoStreamView, videoTile: VideoCollectionTile)
}
