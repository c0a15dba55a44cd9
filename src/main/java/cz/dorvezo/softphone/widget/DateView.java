package cz.dorvezo.softphone.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the day of a moment, such as when a message was sent.
 */
public class DateView extends AppCompatTextView {
    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the day of this moment, in ms since the epoch. */
    public void setDate(long millis) {
        // Date and year only, no time, in the device's locale and date format.
        setText(DateUtils.formatDateTime(getContext(), millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }
}
