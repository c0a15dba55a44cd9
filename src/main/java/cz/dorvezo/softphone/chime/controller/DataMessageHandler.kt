package cz.dorvezo.softphone.chime.controller

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.role.UserRole
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * The meeting's control messages between the attendees' apps, sent as the media session's data
 * messages: the meeting ended for everyone, the meeting or its screen sharing locked, chat
 * messages, a moderator muting someone, turning off their camera or changing their role.
 */
class DataMessageHandler internal constructor(private val controller: MeetingController) : DataMessageObserver {

    companion object {
        const val TOPIC_TERMINATE_MEETING = "terminate_meeting"
        const val TOPIC_MEETING_LOCKED = "meeting_locked"
        const val TOPIC_SCREEN_SHARING_LOCKED = "screen_sharing_locked"
        private const val LIFETIME_MS = 10_000
        const val TOPIC_CHAT = "chat"
        const val TOPIC_MUTE = "mute"
        const val TOPIC_DISABLE_CAMERA = "disable_camera"
        const val TOPIC_ROLE_CHANGED = "role_changed"
        private val TOPICS = listOf(TOPIC_TERMINATE_MEETING, TOPIC_MEETING_LOCKED, TOPIC_SCREEN_SHARING_LOCKED,
            TOPIC_CHAT, TOPIC_MUTE, TOPIC_DISABLE_CAMERA, TOPIC_ROLE_CHANGED)
    }

    internal fun subscribe(audioVideo: AudioVideoFacade) {
        TOPICS.forEach { audioVideo.addRealtimeDataMessageObserver(it, this) }
    }

    internal fun unsubscribe(audioVideo: AudioVideoFacade) {
        TOPICS.forEach { audioVideo.removeRealtimeDataMessageObserverFromTopic(it) }
    }

    /** Tells the others the user ended the meeting for everyone: by name and role. */
    fun sendTerminateMeetingMessage() {
        val self = controller.selfAttendee
        send(TOPIC_TERMINATE_MEETING, JSONObject()
            .put("name", self?.attendeeName ?: "")
            .put("role", (self?.role ?: UserRole.ATTENDEE).name))
    }

    fun sendMeetingLockedMessage(locked: Boolean) {
        send(TOPIC_MEETING_LOCKED, JSONObject().put("locked", locked))
    }

    fun sendScreenSharingLockedMessage(locked: Boolean) {
        send(TOPIC_SCREEN_SHARING_LOCKED, JSONObject().put("locked", locked))
    }

    fun sendChatMessage(message: ChimeChatMessage) {
        send(TOPIC_CHAT, JSONObject().put("id", message.messageId).put("content", message.content).put("timestamp", message.timestamp))
    }

    /** A moderator mutes the attendee, or with null everyone else. */
    fun sendMuteMessage(attendeeId: String?) {
        send(TOPIC_MUTE, JSONObject().put("attendeeId", attendeeId ?: ""))
    }

    fun sendDisableCameraMessage(attendeeId: String) {
        send(TOPIC_DISABLE_CAMERA, JSONObject().put("attendeeId", attendeeId))
    }

    fun sendRoleChangedMessage(attendeeId: String, role: UserRole) {
        send(TOPIC_ROLE_CHANGED, JSONObject().put("attendeeId", attendeeId).put("role", role.name))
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
            TOPIC_MEETING_LOCKED, TOPIC_SCREEN_SHARING_LOCKED -> controller.refreshMeetingRoom(dataMessage.topic == TOPIC_SCREEN_SHARING_LOCKED)
            TOPIC_CHAT -> controller.chatMessageReceived(ChimeChatMessage(message.getString("id"),
                dataMessage.senderAttendeeId, message.getString("content"), message.getLong("timestamp"), false))
            TOPIC_MUTE -> if (message.getString("attendeeId").let { it.isEmpty() || it == controller.selfAttendeeId }) {
                controller.mutedByModerator()
            }
            TOPIC_DISABLE_CAMERA -> if (message.getString("attendeeId") == controller.selfAttendeeId) controller.cameraDisabledByModerator()
            TOPIC_ROLE_CHANGED -> controller.updateAttendeeRole(message.getString("attendeeId"), UserRole.valueOf(message.getString("role")))
        }
    }
}
