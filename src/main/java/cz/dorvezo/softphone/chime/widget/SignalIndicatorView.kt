/*
 * Shows one image for an attendee's signal that reflects two independently set inputs, a
 * SignalStrength and a low-video flag. Each setter stores its value and redraws both the drawable
 * and the content description in update.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import cz.dorvezo.gui.softphone.R

/**
 * An attendee's network signal on their tile: bars by strength, or the stalled-video mark while
 * their video is paused for a poor connection.
 */
class SignalIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Starts at High, so a fresh view shows full bars until told otherwise.
     */
    var shownStrength: SignalStrength = SignalStrength.High
        private set
    var showsLowVideoSignal = false
        private set

    init {
        update()
    }

    fun setSignalStrength(strength: SignalStrength) {
        shownStrength = strength
        update()
    }

    fun setLowVideoSignal(low: Boolean) {
        showsLowVideoSignal = low
        update()
    }

    private fun update() {
        setImageResource(
            when {
                showsLowVideoSignal -> R.drawable.ic_chime_video_signal_low
                shownStrength == SignalStrength.High -> R.drawable.ic_chime_signal_high
                shownStrength == SignalStrength.Low -> R.drawable.ic_chime_signal_low
                else -> R.drawable.ic_chime_signal_none
            }
        )
        contentDescription = context.getString(
            when {
                showsLowVideoSignal -> R.string.chime_signal_video_low_cd
                shownStrength == SignalStrength.High -> R.string.chime_signal_high_cd
                shownStrength == SignalStrength.Low -> R.string.chime_signal_low_cd
                else -> R.string.chime_signal_none_cd
            }
        )
    }
}
