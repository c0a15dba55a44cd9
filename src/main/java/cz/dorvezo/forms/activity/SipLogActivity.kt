/*
 * Builds the screen from two values that the presenter publishes. A loading flag shows or hides
 * the progress view. Each new list of logs replaces the page's views with a bold title and a
 * selectable monospace body per log. Both observers are registered before the first load, and the
 * menu sends refresh and share to the presenter.
 */
package cz.dorvezo.forms.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cz.dorvezo.app.Activity
import cz.dorvezo.forms.activity.mvxview.SipLogPresenter
import cz.dorvezo.gui.R

/**
 * The SIP log screen: the device information, the SIP engine's log and logcat, one below the
 * other, with refresh and share in the options menu.
 */
class SipLogActivity : Activity() {

    private lateinit var presenter: SipLogPresenter

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_sip_log)
        val pages = findViewById<LinearLayout>(R.id.sip_log_pages)!!
        val progress = findViewById<View>(R.id.sip_log_progress)!!

        presenter = SipLogPresenter(this)
        presenter.loadingProgress.observe(this) { loading ->
            progress.visibility = if (loading) View.VISIBLE else View.GONE
        }
        // All views are removed first, so a refresh replaces the old logs instead of adding to
        // them; n logs give 2n child views.
        presenter.logs.observe(this) { logs ->
            pages.removeAllViews()
            logs.forEach { log ->
                pages.addView(TextView(this).apply {
                    text = log.title
                    // Passing the view's current typeface keeps its font family and only adds
                    // bold.
                    setTypeface(typeface, Typeface.BOLD)
                })
                pages.addView(TextView(this).apply {
                    text = log.data
                    typeface = Typeface.MONOSPACE
                    // Lets the user select and copy parts of a long log.
                    setTextIsSelectable(true)
                })
            }
        }
        // Runs after both observers are registered, so the first progress change and the first
        // result reach the views.
        presenter.loadLogs()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sip_log_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sip_log_refresh -> presenter.refreshLogs()
            R.id.menu_sip_log_share -> presenter.shareLogs(this)
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items consume the event; any other item goes to the superclass.
        return true
    }
}
