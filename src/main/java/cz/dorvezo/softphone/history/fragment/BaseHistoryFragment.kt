/*
 * Holds the shared behaviour of the history list screens, wiring a view and a presenter that
 * subclasses supply. The presenter's LiveData drives view refreshes and loading indicators. User
 * actions such as filter, query, reload, delete and call are forwarded to the presenter or its
 * model. Selecting the tab clears missed-call state, and deselecting it stops recording playback.
 * Only some methods check that the view was set, while the others assume both setters have already
 * run.
 */
package cz.dorvezo.softphone.history.fragment

import android.os.Bundle
import android.view.WindowManager
import android.widget.BaseAdapter
import cz.dorvezo.app.Application
import cz.dorvezo.libsoftphone.data.DialActionSet
import cz.dorvezo.libsoftphone.event.RemoteUser
import cz.dorvezo.libsoftphone.event.StreamParty
import cz.dorvezo.softphone.app.EditModeFragment
import cz.dorvezo.softphone.call.GuiCallHandler
import cz.dorvezo.softphone.content.SoftphoneGuiContext
import cz.dorvezo.softphone.history.HistoryUtil
import cz.dorvezo.softphone.history.mvxview.BaseHistoryFragmentViewMvx
import cz.dorvezo.softphone.history.mvxview.BaseHistoryFragmentViewPresenter
import cz.dorvezo.softphone.util.RecordingPlayer

abstract class BaseHistoryFragment : EditModeFragment(),
    BaseHistoryFragmentViewMvx.Listener, BaseHistoryFragmentViewPresenter.Listener {
    private lateinit var baseHistoryFragmentViewMvx: BaseHistoryFragmentViewMvx
    private lateinit var baseHistoryFragmentViewPresenter: BaseHistoryFragmentViewPresenter

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setHasOptionsMenu(true)
    }

    fun setBaseView(baseViewMvx: BaseHistoryFragmentViewMvx) {
        baseHistoryFragmentViewMvx = baseViewMvx
    }

    fun setBaseViewPresenter(presenter: BaseHistoryFragmentViewPresenter) {
        // These observers are bound to this fragment's lifecycle, and each eventsChangeUpdate
        // value is the fullReload flag.
        presenter.eventsChangeUpdate.observe(this, { onEventListChanged(it) })
        presenter.isLoadingInProgress().observe(this, { onLoadInProgress(it) })
        // The observers can fire before this assignment. The view must be set first, because
        // onLoadInProgress uses it without a check.
        baseHistoryFragmentViewPresenter = presenter
    }

    override fun getSoftInputMode(): Int =
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun onCheckedChanged(checked: Boolean) {
        onCheckedChangedListener.onGroupCheckedChanged(checked)
    }

    override fun onInitiateCall(position: Int, das: DialActionSet) {
        // The same position indexes the model for both the party and its last dial account, which
        // are passed together to HistoryUtil.
        val party: StreamParty =
            baseHistoryFragmentViewPresenter.model.getStreamParty(position)
        HistoryUtil.performCallAction(
            party,
            baseHistoryFragmentViewPresenter.model.getLastDialAccount(position),
            das
        )
    }

    override fun onSelected() {
        super.onSelected()
        // The view may not be set yet, so the filter visibility update is skipped until it is.
        if (::baseHistoryFragmentViewMvx.isInitialized) {
            baseHistoryFragmentViewMvx.updateFilterViewVisibility(true)
        }
        // Opening history dismisses the missed-call notification and resets the shared missed
        // counter to 0.
        Application.getService(GuiCallHandler::class.java).cancelMissedCallNotification()
        SoftphoneGuiContext.instance().missedCount.set(0)
    }

    override fun onDeselected() {
        super.onDeselected()
        if (::baseHistoryFragmentViewMvx.isInitialized) {
            baseHistoryFragmentViewMvx.updateFilterViewVisibility(false)
        }
        // Leaving the tab stops any recording that is playing.
        Application.getService(RecordingPlayer::class.java).stopRecording()
    }

    override fun onDestroy() {
        if (::baseHistoryFragmentViewMvx.isInitialized) {
            // The adapter is removed from the cache-flush listeners only when it is a BaseAdapter.
            baseHistoryFragmentViewMvx.historyAdapter.let {
                if (it is BaseAdapter)
                    Application.onFlushCache.remove(it)
            }
        }
        super.onDestroy()
    }

    override fun updateQueryString(s: String) {
        // The selection is cleared before the presenter applies the new query, so that no
        // selection from the old list survives.
        adapter!!.selectedEvents.clear()
        baseHistoryFragmentViewPresenter.updateQueryString(s)
    }

    override fun onReloadHistoryClicked() {
        baseHistoryFragmentViewPresenter.reloadAllEvents()
    }

    override fun onFilterChanged(filter: Int) {
        baseHistoryFragmentViewPresenter.onFilterChanged(filter)
    }

    override fun getEditModeType(): Int {
        return 3
    }

    protected fun onLoadInProgress(inProgress: Boolean) {
        baseHistoryFragmentViewMvx.showLoadInProgress(inProgress)
    }

    protected fun onEventListChanged(fullReload: Boolean) {
        if (::baseHistoryFragmentViewMvx.isInitialized) {
            baseHistoryFragmentViewMvx.apply {
                refreshData()
                // A full reload scrolls back to the top, while a partial change keeps the current
                // scroll position.
                if (fullReload) {
                    smoothScrollToPosition(0)
                }
            }
        }
    }

    /**
     * The selected positions come from the view, and the presenter performs the deletion.
     */
    override fun deleteSelectedItems() = baseHistoryFragmentViewPresenter.deleteSelectedItems(
        baseHistoryFragmentViewMvx.selectedEventPositions
    )

    override fun getAdapter(): EditModeFragment.EditModeAdapter =
        baseHistoryFragmentViewMvx.historyAdapter

    override fun getEventForId(position: Int): RemoteUser =
        baseHistoryFragmentViewPresenter.model.getRemoteUserAtPosition(position)

    override fun onInfoClicked(position: Int) {
    }

}
