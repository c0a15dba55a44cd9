package cz.dorvezo.softphone.history.mvxview

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.CallEvent
import cz.dorvezo.libsoftphone.event.history.ChangedEvents
import cz.dorvezo.libsoftphone.event.history.ChangedStreams
import cz.dorvezo.softphone.event.ChangedEventsStreamsAggregator
import cz.dorvezo.softphone.event.entity.ChangedEventsStreams
import cz.dorvezo.softphone.history.HistoryUtil
import cz.dorvezo.softphone.history.data.EventHistoryFilter
import cz.dorvezo.softphone.history.model.CallLogGroup
import cz.dorvezo.softphone.history.model.CallLogModel

/**
 * Fills the history list's model from the core's history, again for each batch of the changes the
 * core reports, and deletes from the history. It lives as long as its lifecycle owner.
 */
abstract class BaseHistoryFragmentViewPresenter(lifecycleOwner: LifecycleOwner) :
    BaseObservablePresenterMvx<BaseHistoryFragmentViewPresenter.Listener>(lifecycleOwner),
    Instance.History.Observer {
    interface Listener

    val model = CallLogModel()

    private val mEventsChangeUpdate = MutableLiveData<Boolean>()
    /** True for a full reload of the list, false for an update of some rows. */
    val eventsChangeUpdate: LiveData<Boolean> get() = mEventsChangeUpdate

    protected val loadingInProgress = MutableLiveData(false)

    private val changes = ChangedEventsStreamsAggregator()
    private var filter = EventHistoryFilter.ALL
    private var query = ""

    init {
        // Paired with the removal on destroy, so the core holds the presenter no longer than its
        // owner lives.
        Instance.History.addObserver(this)
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) =
                Instance.History.removeObserver(this@BaseHistoryFragmentViewPresenter)
        })
        // The aggregator joins the core's changes, and LiveData delivers them only while the owner
        // is at least started.
        changes.aggregates.observe(lifecycleOwner) { onChangesBatched(it) }
        // The first load is marked as a row update, not a full reload.
        load(false)
    }

    /**
     * Each change goes to the aggregator, so the list reloads once per batch rather than once per
     * change.
     */
    override fun onHistoryChanged(events: ChangedEvents, streams: ChangedStreams) =
        changes.onNewEvent(ChangedEventsStreams(events, streams))

    /** A batch of the core's changes: a change of too many to list reloads the list in full. */
    protected open fun onChangesBatched(changes: ChangedEventsStreams) = load(changes.events.many)

    protected fun load(fullReload: Boolean) {
        model.load(Instance.Calls.getHistory(), filter, query)
        // Set after the model is filled, so observers read the new rows. setValue means load must
        // run on the main thread.
        mEventsChangeUpdate.value = fullReload
    }

    fun isLoadingInProgress(): LiveData<Boolean> = loadingInProgress

    fun updateQueryString(query: String) {
        this.query = query
        // A new query changes most rows, so the list reloads in full.
        load(true)
    }

    open fun reloadAllEvents() = load(true)

    fun onFilterChanged(filter: Int) {
        // An unknown id falls back to ALL.
        this.filter = EventHistoryFilter.fromId(filter)
        load(true)
    }

    /**
     * Positions refer to the model as last loaded, so a reload in between changes which groups
     * they name.
     */
    fun getSelectedGroups(positions: List<Int>): List<CallLogGroup> = positions.map(model::getGroup)

    fun deleteSelectedItems(positions: List<Int>) = delete(HistoryUtil.getCallEvents(getSelectedGroups(positions)))

    /** Deletes the selected calls but those whose recording is protected. */
    fun deleteUnprotectedSelectedItems(positions: List<Int>) =
        delete(HistoryUtil.getCallEvents(getSelectedGroups(positions)).filterNot { it.isRecordingProtected })

    fun deleteAllItems() = delete(Instance.Calls.getHistory().asList())

    fun deleteAllUnprotectedItems() = delete(Instance.Calls.getHistory().filterNot { it.isRecordingProtected })

    /** The core reports the deletion as a change, which reloads the list. */
    private fun delete(events: List<CallEvent>) = Instance.History.delete(events.toTypedArray())
}
