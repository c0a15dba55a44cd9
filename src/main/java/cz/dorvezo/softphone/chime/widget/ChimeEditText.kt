/*
 * Wraps an edit field and an optional icon in a themed, tintable layout that is configured once
 * from XML attributes. When the attributes disable the view, the field cannot take focus. A tap on
 * the whole layout, or on the icon if it is marked clickable, is then reported as onTextClicked.
 * Each text change runs through formatText, which applies an optional caller-supplied formatter
 * whose spaces act as separators, restores the cursor and remembers the result. The listener then
 * gets onChange with the formatted text, and once more when focus is lost.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.graphics.drawable.DrawableCompat
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeEditViewBinding
import cz.dorvezo.theme.Theme

class ChimeEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Both methods have empty defaults, so a listener overrides only the events it needs.
     */
    interface Listener {
        fun onTextClicked(editText: ChimeEditText) {}
        fun onChange(editText: ChimeEditText, text: String) {}
    }

    private var listener: Listener? = null
    private val chimeEditViewBinding: ChimeEditViewBinding = ChimeEditViewBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Set only for a disabled view whose icon is not clickable; onInterceptTouchEvent then keeps
     * every touch from the children.
     */
    private var disableChildrenTouchEvents: Boolean = false
    private var textFormatter: ((String) -> String)? = null
    /**
     * Result of the previous formatText run, compared with the next edit to tell a deleted
     * separator from a real change; null until a formatter has run.
     */
    private var lastFormattedText: String? = null
    /**
     * Guards against re-entry: setText inside formatText fires onTextChanged again, which must
     * return at once.
     */
    private var isFormatting = false

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ChimeEditText).apply {
            chimeEditViewBinding.editText.hint = getString(R.styleable.ChimeEditText_textHint)
            chimeEditViewBinding.editText.setHintTextColor(
                getColor(R.styleable.ChimeEditText_textHintColor, AndroidUtil.getColor(R.color.white_color))
            )
            chimeEditViewBinding.editText.setTextColor(
                getColor(R.styleable.ChimeEditText_textNormalColor, AndroidUtil.getColor(R.color.white_color))
            )
            val isViewEnabled: Boolean = getBoolean(R.styleable.ChimeEditText_isViewEnabled, true)
            val isIconClickable: Boolean = getBoolean(R.styleable.ChimeEditText_isIconClickable, false)
            val isSingleLine: Boolean = getBoolean(R.styleable.ChimeEditText_isSingleLine, false)

            background = Theme.getDrawable("@chime_edit_text_bg")
            getDrawable(R.styleable.ChimeEditText_iconDrawable)?.let { drawable ->
                chimeEditViewBinding.iconView.visibility = View.VISIBLE

                // White means unset here as for the background tint, so the drawable keeps its own
                // colours.
                val iconTint = getColor(R.styleable.ChimeEditText_viewIconTint, Color.WHITE)
                if (iconTint != Color.WHITE) {
                    DrawableCompat.setTint(drawable, iconTint)
                }
                chimeEditViewBinding.iconView.setImageDrawable(drawable)

                if (isIconClickable) {
                    chimeEditViewBinding.iconView.setOnClickListener { listener?.onTextClicked(this@ChimeEditText) }
                }
            }
            val bgTint = getColor(R.styleable.ChimeEditText_viewBgTint, Color.WHITE)
            if (bgTint != Color.WHITE) {
                setBackgroundTint(bgTint)
            }
            if (!isViewEnabled) {
                // With a clickable icon the children keep their touches so the icon can report
                // clicks; otherwise the whole layout takes the tap.
                if (!isIconClickable) {
                    disableChildrenTouchEvents = true
                    setOnClickListener {
                        listener?.onTextClicked(this@ChimeEditText)
                    }
                }
                chimeEditViewBinding.editText.apply {
                    isFocusable = false
                    isFocusableInTouchMode = false
                    isCursorVisible = false
                }
            } else {
                // Losing focus reports the final text once more, on top of the reports sent on
                // every change.
                chimeEditViewBinding.editText.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        listener?.onChange(
                            this@ChimeEditText, chimeEditViewBinding.editText.text.toString()
                        )
                    }
                }
                chimeEditViewBinding.editText.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    isCursorVisible = true
                }
            }

            if (isSingleLine) {
                chimeEditViewBinding.editText.apply {
                    maxLines = 1
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                }
            }
            // Added for enabled and disabled views alike, so text set by code is still formatted
            // and reported.
            addEditTextChangedListener()
        }.recycle()
    }

    private fun addEditTextChangedListener() {
        chimeEditViewBinding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isFormatting) return
                formatText(s.toString())
                // Reports the field's text after formatting rather than the raw s, so the listener
                // sees the formatter's output.
                listener?.onChange(
                    this@ChimeEditText, chimeEditViewBinding.editText.text.toString()
                )
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun formatText(text: String) {
        // Without a formatter the text is left untouched and lastFormattedText stays null.
        textFormatter?.let { formatter ->
            try {
                isFormatting = true

                var cursorPos = chimeEditViewBinding.editText.selectionStart
                val previousTextLength = lastFormattedText?.length ?: 0

                val newText = buildString {
                    // If the text matches the last result once spaces are removed and the cursor is
                    // past the start, the edit only touched a space. For example "12 34" becomes
                    // "1234" with the cursor at 2; the 2 is dropped too, giving "134" and cursor 1.
                    // Text set with the cursor at the start is taken as it is.
                    if (lastFormattedText?.replace(" ", "") != text.replace(" ", "") || cursorPos < 1) {
                        append(text)
                    } else {
                        // Only a separator was deleted, so also drop the character before the cursor
                        append(text.substring(0, cursorPos - 1))

                        append(text.substring(cursorPos, text.length))
                        cursorPos -= 1
                    }
                }

                // Spaces are stripped before formatting, so the formatter sees bare characters;
                // the setText inside re-enters the watcher but is stopped by isFormatting.
                val convertedText = formatter(newText.replace(" ", "")).also {
                    chimeEditViewBinding.editText.setText(it)
                }

                var newCursor = cursorPos
                // On a first run that makes the text longer, the cursor goes to the end. Otherwise
                // it moves only if a previous result exists and the cursor still fits in the new
                // text.
                if (previousTextLength > 0 || convertedText.length <= text.length) {
                    lastFormattedText?.let {
                        if (cursorPos > convertedText.length) return@let
                        val isSameTexts = text.replace(" ", "") == convertedText.replace(" ", "")

                        newCursor = when {
                            // With last result "123", typing "4" gives text "1234" and cursor 4;
                            // if the formatter returns "12 34", the cursor equals the text length
                            // and 5 >= 4, so it moves to 5.
                            cursorPos == text.length && convertedText.length >= text.length -> convertedText.length
                            // A cursor that lands just before a separator is moved past it.
                            cursorPos < convertedText.length && convertedText[cursorPos] == ' ' -> cursorPos + 1
                            // When only the spacing changed and a separator sits before the
                            // cursor, the cursor shifts by the number of separators added or
                            // removed.
                            isSameTexts && cursorPos > 0 && convertedText[cursorPos - 1] == ' ' -> cursorPos + (convertedText.length - text.length)
                            else -> cursorPos
                        }
                    }
                } else {
                    newCursor = convertedText.length
                }
                // Clamped because the early return above can leave cursorPos beyond the new text.
                if (newCursor > convertedText.length) {
                    newCursor = convertedText.length
                }
                if (newCursor < 0) {
                    newCursor = 0
                }

                chimeEditViewBinding.editText.setSelection(newCursor)

                lastFormattedText = convertedText
            } finally {
                // Reset in finally so a throwing formatter does not leave every later edit ignored
                // by onTextChanged.
                isFormatting = false
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // True only for a disabled view without a clickable icon, so this layout's own click
        // listener handles every tap.
        return disableChildrenTouchEvents
    }

    fun setInputType(inputType: Int) {
        chimeEditViewBinding.editText.inputType = inputType
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Takes effect from the next text change; the current text is not reformatted.
     */
    fun setFormatter(formatter: (String) -> String) {
        textFormatter = formatter
    }

    fun setBackgroundTint(color: Int) {
        DrawableCompat.setTint(
            background, color
        )
    }

    fun getText(): String = chimeEditViewBinding.editText.text.toString()

    /**
     * Goes through the text watcher, so the text is formatted and onChange fires.
     */
    fun setText(text: String) {
        chimeEditViewBinding.editText.setText(text)
    }

    fun setHint(text: String) {
        chimeEditViewBinding.editText.hint = text
    }

    fun clear() {
        chimeEditViewBinding.editText.text.clear()
    }

    fun clearViewFocus() {
        chimeEditViewBinding.editText.clearFocus()
    }

    fun hasViewFocus() = chimeEditViewBinding.editText.hasFocus()

    override fun setTextAlignment(textAlignment: Int) {
        chimeEditViewBinding.editText.textAlignment = textAlignment
    }

    fun setMaxLength(maxLength: Int) {
        // Appends to the existing filters, so repeated calls keep every limit and the smallest one
        // applies.
        chimeEditViewBinding.editText.filters += InputFilter.LengthFilter(maxLength)
    }

    fun showIconView(show: Boolean) {
        chimeEditViewBinding.iconView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
