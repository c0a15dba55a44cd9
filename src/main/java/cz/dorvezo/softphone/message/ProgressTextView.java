package cz.dorvezo.softphone.message;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a message in a conversation.
 */
public class ProgressTextView extends AppCompatTextView {
    /**
     * The constructor that layout inflation calls with the XML attributes.
     */
    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
