/*
 * Shows the call history list and handles deleting from it. onCreateView creates the presenter
 * first, because the view is built from presenter.model, then passes both to the base class and
 * registers this fragment as listener on each. A date-change receiver lives from onCreate to
 * onDestroy and refreshes the list when the system date changes. Deleting the selection, or
 * clearing the whole history, goes through an AlertDialog. When HistoryUtil reports protected
 * recordings, the dialog offers delete anyway, delete unprotected only, and cancel. Leaving the
 * tab passes the first visible row to the presenter as the stream's last-seen point.
 */
package cz.dorvezo.softphone.history.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import cz.dorvezo.ali.Log
import cz.dorvezo.softphone.history.HistoryDetailActivity
import cz.dorvezo.softphone.history.HistoryUtil
import cz.dorvezo.softphone.history.mvxview.HistoryFragmentViewMvx
import cz.dorvezo.softphone.history.mvxview.HistoryFragmentViewMvxImpl
import cz.dorvezo.softphone.history.mvxview.HistoryFragmentViewPresenter
import cz.dorvezo.util.ViewUtil

class HistoryFragment : BaseHistoryFragment(), HistoryFragmentViewMvx.Listener {
    
    private lateinit var historyFragmentViewMvx: HistoryFragmentViewMvx
    private lateinit var historyFragmentViewPresenter: HistoryFragmentViewPresenter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, not onCreateView, so the receiver spans the whole fragment
        // lifetime. It must stay paired with the unregister in onDestroy.
        requireActivity().registerReceiver(dateChangeReceiver, IntentFilter(Intent.ACTION_DATE_CHANGED))
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        historyFragmentViewPresenter = HistoryFragmentViewPresenter(this)
        historyFragmentViewPresenter.registerListener(this)
        
        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS") historyFragmentViewMvx =
            HistoryFragmentViewMvxImpl(
                inflater,
                container,
                homeActionBarAdapter.historyFilterTextView,
                historyFragmentViewPresenter.model
            )
        setBaseView(historyFragmentViewMvx)
        setBaseViewPresenter(historyFragmentViewPresenter)
        
        historyFragmentViewMvx.registerListener(this)
        
        return historyFragmentViewMvx.rootView
    }
    
    /**
     * Adds the clear-history entry before calling super, so the base class's own items come after
     * it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(MENU_GROUP_CLEAR, MENU_CLEAR_HISTORY, 0,
            getString(cz.dorvezo.gui.softphone.R.string.menu_clear_history))
        super.onCreateOptionsMenu(menu, inflater)
    }
    
    /**
     * Only MENU_CLEAR_HISTORY is consumed here. It opens the confirmation dialog and returns true.
     * Any other id goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            MENU_CLEAR_HISTORY -> {
                clearCallHistory()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
    
    override fun onDestroy() {
        // Matches the registration in onCreate. Leaving it out would leak the receiver with the
        // activity. Unregistering twice would throw IllegalArgumentException.
        requireActivity().unregisterReceiver(dateChangeReceiver)
        super.onDestroy()
    }
    
    
    /**
     * On a date-change broadcast it calls the inherited onEventListChanged with false, so the list
     * refreshes without any new history event.
     */
    private val dateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onEventListChanged(false)
        }
    }
    
    
    override fun onLoadStreams() {
        historyFragmentViewPresenter.loadStreams()
    }
    
    /**
     * Base handling runs first, then the last-seen point is saved from the rows that were on
     * screen at that moment.
     */
    override fun onDeselected() {
        super.onDeselected()
        setStreamLastSeenTimestamp()
    }
    
    fun setStreamLastSeenTimestamp() {
        // onDeselected can come before onCreateView has run. Reading the lateinit view then would
        // throw UninitializedPropertyAccessException, so nothing is saved in that case.
        if (this::historyFragmentViewMvx.isInitialized) {
            val firstVisibleItem = historyFragmentViewMvx.firstVisibleItem
            val firstItem = historyFragmentViewMvx.getAdapterItem(firstVisibleItem)
            // Passes three things to the presenter: the adapter item at the first visible
            // position, that position, and the number of visible rows. For example, if rows 3 to 7
            // are on screen, it passes item 3, position 3 and count 5.
            historyFragmentViewPresenter.setStreamLastSeenTimestamp(
                firstItem,
                firstVisibleItem,
                historyFragmentViewMvx.visibleItemCount
            )
        }
    }
    
    
    override fun onInfoClicked(position: Int) {
        // The group is put on the Intent as the "history_group" extra. HistoryDetailActivity must
        // read it under that exact key.
        val historyGroup = historyFragmentViewPresenter.getHistoryGroup(position)
        val intent =
            Intent(activity, HistoryDetailActivity::class.java).putExtra("history_group", historyGroup)
        startActivity(intent)
    }
    
    /**
     * Starts from the base builder. If any call event among the selected groups has a protected
     * recording, the title, message and buttons are replaced with three choices. Otherwise the
     * base dialog is returned unchanged.
     */
    override fun createDeleteDialog(): AlertDialog.Builder {
        val selectedEvents =
            historyFragmentViewPresenter.getSelectedGroups(historyFragmentViewMvx.selectedEventPositions)
        val items = HistoryUtil.getCallEvents(selectedEvents)
        val hasRecordingProtected = HistoryUtil.hasRecordingProtected(items)
        var builder = super.createDeleteDialog()
        if (hasRecordingProtected) {
            builder = builder.setTitle(cz.dorvezo.gui.softphone.R.string.delete_calls_title)
                .setMessage(cz.dorvezo.gui.softphone.R.string.delete_selected_items_with_recording_protected)
                .setPositiveButton(
                    cz.dorvezo.gui.softphone.R.string.delete_anyway_option,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Deletes every selected item, protected ones included. The adapter's
                            // selection is then cleared and edit mode exited, so no stale
                            // positions remain checked.
                            deleteSelectedItems()
                            adapter.getSelectedEvents().clear()
                            exitEditMode()
                            dialog.dismiss()
                        }
                    }
                )
                .setNegativeButton(
                    cz.dorvezo.gui.softphone.R.string.delete_unprotected_option,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Selected positions are read when the button is clicked, not when the
                            // dialog is built. Only unprotected items among them are removed.
                            historyFragmentViewPresenter.deleteUnprotectedSelectedItems(historyFragmentViewMvx.selectedEventPositions)
                            adapter.getSelectedEvents().clear()
                            exitEditMode()
                            dialog.dismiss()
                        }
                    })
                .setNeutralButton(cz.dorvezo.gui.softphone.R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        }
        return builder
    }
    
    /**
     * Unlike createDeleteDialog, this checks the whole history for protected recordings, not just
     * the selection. Each delete path exits edit mode, dismisses the dialog, and then reloads all
     * events so the list shows the result.
     */
    fun clearCallHistory() {
        val builder = AlertDialog.Builder(requireContext())
        val hasRecordingProtected = HistoryUtil.hasRecordingProtectedInHistory()
        if (hasRecordingProtected) {
            builder.setTitle(cz.dorvezo.gui.softphone.R.string.delete_calls_title)
            builder.setMessage(cz.dorvezo.gui.softphone.R.string.delete_selected_items_with_recording_protected)
            builder.setPositiveButton(
                cz.dorvezo.gui.softphone.R.string.delete_anyway_option,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        historyFragmentViewPresenter.deleteAllItems()
                        exitEditMode()
                        dialog.dismiss()
                        historyFragmentViewPresenter.reloadAllEvents()
                    }
                }
            )
            builder.setNegativeButton(cz.dorvezo.gui.softphone.R.string.delete_unprotected_option,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Removes only items without protected recordings. Protected ones stay and
                        // show up again after the reload.
                        historyFragmentViewPresenter.deleteAllUnprotectedItems()
                        exitEditMode()
                        dialog.dismiss()
                        historyFragmentViewPresenter.reloadAllEvents()
                    }
                })
            builder.setNeutralButton(cz.dorvezo.gui.softphone.R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        } else {
            // With no protected recordings, there are two buttons only. OK deletes everything and
            // cancel just dismisses.
            builder.setTitle(cz.dorvezo.gui.softphone.R.string.delete_selected_items)
            builder.setPositiveButton(cz.dorvezo.gui.softphone.R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        historyFragmentViewPresenter.deleteAllItems()
                        exitEditMode()
                        dialog.dismiss()
                        historyFragmentViewPresenter.reloadAllEvents()
                    }
                })
            builder.setNegativeButton(cz.dorvezo.gui.softphone.R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        }
        // The listener goes onto the dialog that is shown.
        val dialog = builder.create()
        ViewUtil.setDialogShowListener(dialog)
        dialog.show()
    }
    
    companion object {
        private val LOG = Log(HistoryFragment::class.java)
        /**
         * Group id and item id of the clear-history menu entry. onOptionsItemSelected matches on
         * the item id only.
         */
        const val MENU_GROUP_CLEAR = 196608
        const val MENU_CLEAR_HISTORY = 2
    }
}
