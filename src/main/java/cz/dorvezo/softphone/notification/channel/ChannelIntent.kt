package cz.dorvezo.softphone.notification.channel

/**
 * What a notification is for; the ChannelManager maps each intent to the channel it is posted on.
 */
enum class ChannelIntent {
    /**
     * The ChannelManager maps each constant to a channel, so an added one needs a channel.
     */
    MESSAGE,
    MESSAGE_SILENT,
    INFO,
    CALL_INCOMING,
    CALL_IN_PROGRESS,
    CALL_MISSED,
    CALL_PUSH,
    VOICEMAIL
}
