/*
 * Builds a two-button row from an inflated layout and styles it once from XML attributes: one
 * button carries the text, and the other shows a share icon and is stretched to the text button's
 * height. The textAlignRight attribute picks which side holds the text. Background tint and stroke
 * colour are shared by both buttons. Clicks on either side go to one optional Listener set through
 * setListener.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeDualButtonBinding

class ChimeDualButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onLeftButtonClicked()
        fun onRightButtonClicked()
    }

    /**
     * Null until setListener is called, so clicks before that do nothing.
     */
    private var listener: Listener? = null
    private val chimeDualButtonBinding = ChimeDualButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ChimeDualButton).apply {
            // Defaults to true, so without the attribute the text sits on the right button and the
            // icon on the left.
            val isTextAlignRight = getBoolean(R.styleable.ChimeDualButton_textAlignRight, true)
            val buttonTextAlignedView =
                    if (isTextAlignRight) chimeDualButtonBinding.rightButton else chimeDualButtonBinding.leftButton
            val textButtonId = buttonTextAlignedView.id
            val circleView = if (isTextAlignRight) chimeDualButtonBinding.leftButton else chimeDualButtonBinding.rightButton
            circleView.setIcon(AndroidUtil.getDrawable(R.drawable.ic_meeting_share))
            (circleView.layoutParams as RelativeLayout.LayoutParams).apply {
                // Aligning both top and bottom to the text button makes the icon button exactly as
                // tall as the text button.
                addRule(ALIGN_TOP, textButtonId)
                addRule(ALIGN_BOTTOM, textButtonId)
            }.run {
                // Reassigning the layout params requests a new layout, so the added rules take
                // effect.
                circleView.layoutParams = this
            }
            val buttonText = getString(R.styleable.ChimeDualButton_buttonText)
            val buttonPadding: Int = AndroidUtil.getDimension(R.dimen.chime_meeting_dual_btn_margin)
            buttonTextAlignedView.apply {
                setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)
                text = buttonText
            }
            // White is both the default and the value updateButtonBackground reads as unset, so an
            // attribute explicitly set to white leaves the buttons' own colours.
            val bgTint = getColor(R.styleable.ChimeDualButton_buttonBackgroundTint, Color.WHITE)
            val strokeColor = getColor(R.styleable.ChimeDualButton_buttonStrokeColor, Color.WHITE)
            updateButtonBackground(bgTint, strokeColor)
            // -1 means the attribute is missing; the size is then left as the layout gives it.
            val textSize = getDimension(R.styleable.ChimeDualButton_buttonTextSize, -1f)
            if (textSize != -1f) {
                buttonTextAlignedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            with(chimeDualButtonBinding) {
                // Each button reports only its own side, and the listener is read at click time,
                // so a later setListener call also covers these buttons.
                leftButton.setOnClickListener {
                    listener?.onLeftButtonClicked()
                }
                rightButton.setOnClickListener {
                    listener?.onRightButtonClicked()
                }
            }
        }.recycle()
    }

    private fun updateButtonBackground(bgTint: Int, strokeColor: Int) {
        if (bgTint != Color.WHITE) {
            val bgColorStateList = ColorStateList.valueOf(bgTint)
            chimeDualButtonBinding.rightButton.backgroundTintList = bgColorStateList
            chimeDualButtonBinding.leftButton.backgroundTintList = bgColorStateList
        }

        if (strokeColor != Color.WHITE) {
            val strokeColorStateList = ColorStateList.valueOf(strokeColor)
            chimeDualButtonBinding.rightButton.strokeColor = strokeColorStateList
            chimeDualButtonBinding.leftButton.strokeColor = strokeColorStateList
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
