/*
 * Builds the detail screen in code: a padded vertical list inside a scroll view, with the group's
 * uri first and then one line per call, each described as in the history list.
 */
package cz.dorvezo.softphone.history

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.IntentCompat
import cz.dorvezo.app.Activity
import cz.dorvezo.softphone.history.model.CallLogGroup

/**
 * The details of a row of the history (the "history_group" extra): the party and each of its calls.
 */
class HistoryDetailActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is missing the screen shows only the empty padded list.
        val group = IntentCompat.getParcelableExtra(intent, "history_group", CallLogGroup::class.java)
        // 16 dp in pixels; at density 2 this is 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val lines = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        if (group != null) {
            title = group.title
            lines.addView(TextView(this).apply { text = group.uri })
            // The calls are looked up in the core's history now, so any call deleted since the row
            // was built is left out.
            for (call in HistoryUtil.getCallEvents(listOf(group))) {
                lines.addView(TextView(this).apply {
                    text = HistoryUtil.describeCall(context, call.isIncoming, call.isMissed, call.isRecorded, call.timestamp)
                })
            }
        }
        setContentView(ScrollView(this).apply { addView(lines) })
    }
}
