package cz.dorvezo.ringtone

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import cz.dorvezo.ali.Log
import java.io.File

/**
 * The app's short sounds, played from its assets: a sound is the asset in the given folder whose
 * name (without its extension) is the sound's name.
 */
class RingtoneHandler private constructor() {

    companion object {
        private val LOG = Log(RingtoneHandler::class.java)
        private val instance = RingtoneHandler()

        @JvmStatic
        fun getInstance() = instance
    }

    /** A prepared player of the sound as a notification sound, null when it cannot be played. */
    fun getRingtonePlayer(context: Context, folder: File, name: String): MediaPlayer? = try {
        prepare(context, folder, name, AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build())
    } catch (e: Exception) {
        LOG.error("Sound $name cannot be played", e)
        null
    }

    /**
     * A prepared player of the sound on the stream (AudioManager.STREAM_VOICE_CALL = 0 plays it
     * into the call's audio); a sound that cannot be played gives a player that completes at once.
     */
    fun getMediaPlayer(context: Context, folder: File, name: String, streamType: Int): MediaPlayer {
        val usage = if (streamType == AudioManager.STREAM_VOICE_CALL) AudioAttributes.USAGE_VOICE_COMMUNICATION
        else AudioAttributes.USAGE_NOTIFICATION_EVENT
        return try {
            prepare(context, folder, name, AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
        } catch (e: Exception) {
            LOG.error("Sound $name cannot be played", e)
            SilentPlayer()
        }
    }

    private fun prepare(context: Context, folder: File, name: String, attributes: AudioAttributes): MediaPlayer {
        val asset = context.assets.list(folder.path)?.firstOrNull { it.substringBeforeLast('.') == name }
            ?: throw IllegalArgumentException("No sound $name in ${folder.path}")
        val player = MediaPlayer()
        context.assets.openFd(File(folder, asset).path).use {
            player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
        }
        player.setAudioAttributes(attributes)
        player.setOnCompletionListener { it.release() }
        player.prepare()
        return player
    }

    /** Plays nothing: started, it reports its completion right after. */
    private class SilentPlayer : MediaPlayer() {
        private var onCompletion: OnCompletionListener? = null

        override fun setOnCompletionListener(listener: OnCompletionListener?) {
            onCompletion = listener
        }

        override fun start() {
            Handler(Looper.getMainLooper()).post { onCompletion?.onCompletion(this) }
        }
    }
}
