package cz.dorvezo.softphone.chime.controller

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.role.UserRole
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * The meeting's control messages between the attendees' apps, sent as the media session's data
 * messages: the meeting ended for everyone, the meeting or its screen sharing locked.
 */
class DataMessageHandler internal constructor(private val controller: MeetingController) : DataMessageObserver {

    companion object {
        const val TOPIC_TERMINATE_MEETING = "terminate_meeting"
        const val TOPIC_MEETING_LOCKED = "meeting_locked"
        const val TOPIC_SCREEN_SHARING_LOCKED = "screen_sharing_locked"
        private const val LIFETIME_MS = 10_000
    }

    internal fun subscribe(audioVideo: AudioVideoFacade) {
        audioVideo.addRealtimeDataMessageObserver(TOPIC_TERMINATE_MEETING, this)
    }

    internal fun unsubscribe(audioVideo: AudioVideoFacade) {
        audioVideo.removeRealtimeDataMessageObserverFromTopic(TOPIC_TERMINATE_MEETING)
    }

    /** Tells the others the user ended the meeting for everyone: by name and role. */
    fun sendTerminateMeetingMessage() {
        val self = controller.selfAttendee
        send(TOPIC_TERMINATE_MEETING, JSONObject()
            .put("name", self?.attendeeName ?: "")
            .put("role", (self?.role ?: UserRole.ATTENDEE).name))
    }

    /** Issue 14 (lock the meeting) adds the receiving side. */
    fun sendMeetingLockedMessage(locked: Boolean) {
        send(TOPIC_MEETING_LOCKED, JSONObject().put("locked", locked))
    }

    /** Issue 14 (lock screen sharing) adds the receiving side. */
    fun sendScreenSharingLockedMessage(locked: Boolean) {
        send(TOPIC_SCREEN_SHARING_LOCKED, JSONObject().put("locked", locked))
    }

    private fun send(topic: String, message: JSONObject) {
        controller.audioVideo?.realtimeSendDataMessage(topic, message.toString(), LIFETIME_MS)
    }

    override fun onDataMessageReceived(dataMessage: DataMessage) {
        // The sender's own messages come back to it too.
        if (dataMessage.senderAttendeeId == controller.selfAttendeeId) return
        val message = try {
            JSONObject(String(dataMessage.data, StandardCharsets.UTF_8))
        } catch (e: Exception) {
            return
        }
        when (dataMessage.topic) {
            TOPIC_TERMINATE_MEETING -> {
                val role = message.optString("role", UserRole.OWNER.name)
                controller.listener?.onEndMeetingRequestReceived(
                    message.optString("name"),
                    role,
                    role == UserRole.MODERATOR.name,
                    R.string.chime_meeting_ended_by
                )
            }
        }
    }
}
