package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cz.dorvezo.gui.softphone.R

/**
 * One detail of a meeting room: its label (the layout's android:text), its text and, once a
 * callback is set, a copy button that hands the text to it.
 */
class ChimeInfoRowView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val mainText = TextView(context)
    private val copyButton = Button(context)

    init {
        val label = TextView(context)
        // Only android:text is read from the layout, and the typed array is recycled once that
        // value is taken.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            label.text = getText(0)
            recycle()
        }
        // These are raw pixels, not dp, so the padding is 16 px at every density.
        mainText.setPadding(16, 0, 16, 0)
        copyButton.setText(R.string.chime_meeting_info_copy)
        // The button stays hidden until setCallback, so a row without a callback offers no copy.
        copyButton.visibility = View.GONE
        listOf(label, mainText, copyButton).forEach { it.setTextColor(context.getColor(R.color.white_color)); addView(it) }
    }

    fun setMainText(text: String) {
        mainText.text = text
    }

    fun setCallback(callback: (String) -> Unit) {
        copyButton.visibility = View.VISIBLE
        // This copies the text shown at the tap, not the text shown when the callback was set.
        copyButton.setOnClickListener { callback(mainText.text.toString()) }
    }
}
