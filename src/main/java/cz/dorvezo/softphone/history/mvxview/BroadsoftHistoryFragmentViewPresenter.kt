package cz.dorvezo.softphone.history.mvxview

import androidx.lifecycle.LifecycleOwner
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.softphone.event.entity.ChangedEventsStreams

/**
 * The presenter of a Broadsoft account's history: the core fetches the server's call log into
 * its history when the list opens and on each reload, which is in progress until the log arrives.
 */
class BroadsoftHistoryFragmentViewPresenter(lifecycleOwner: LifecycleOwner) :
    BaseHistoryFragmentViewPresenter(lifecycleOwner) {

    init {
        // The log is fetched as soon as the presenter exists, so the list opens with a load in
        // progress.
        reloadAllEvents()
    }

    override fun reloadAllEvents() {
        // Set before the fetch, so a batch that arrives right away clears it instead of being
        // overwritten.
        loadingInProgress.value = true
        Instance.History.fetchBroadsoftLog()
    }

    override fun onChangesBatched(changes: ChangedEventsStreams) {
        // The base class handles the batch first.
        super.onChangesBatched(changes)
        // The fetched log comes as a change of the whole history.
        if (changes.events.many) {
            loadingInProgress.value = false
        }
    }
}
