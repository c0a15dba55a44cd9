/*
 * Keeps a growing, paged list of meeting attempts fetched through the shared ChimeMeetingHandler
 * and reports it to listeners. The first page comes from getHistory and later pages from
 * loadHistoryNextPage. Both paths end in onGetHistoryResponse, which appends results, stores the
 * returned page info and recomputes whether more pages exist. A call to loadNextPage is only valid
 * after a successful response that carried page info. refreshHistory wipes the accumulated state
 * and starts again from the first page.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler

class ChimeHistoryFragmentPresenter : BaseObservablePresenterMvx<ChimeHistoryFragmentPresenter.Listener>() {

    interface Listener {
        fun onError(error: String?)
        fun onGetHistoryResponse(meetingAttempts: Collection<ChimeMeetingAttempt>, nextPageAvailable: Boolean)
    }

    private val meetingHandler: ChimeMeetingHandler = ChimeMeetingHandler.getInstance()
    /**
     * Page info from the last successful response, or null before any response or after a refresh;
     * loadNextPage reads its number.
     */
    private var nextPageInfo: PageInfo? = null
    private val attempts: MutableList<ChimeMeetingAttempt> = mutableListOf()

    /**
     * Exposes the live backing list, so readers see later appends.
     */
    val meetingAttempts: Collection<ChimeMeetingAttempt>
        get() = attempts

    @get:JvmName("isNextPageAvailable")
    var nextPageAvailable: Boolean = true
        private set

    fun loadNextPage() {
        // Throws if nextPageInfo is still null, for example when called before the first
        // successful response or straight after refreshHistory.
        meetingHandler.loadHistoryNextPage(
            nextPageInfo!!.number + 1,
            this::onGetHistoryResponse
        )
    }

    fun refreshHistory() {
        nextPageAvailable = true
        nextPageInfo = null
        attempts.clear()
        loadHistory()
    }

    fun loadHistory() {
        // A non-empty list means pages were already fetched, so the cached list and flag are
        // replayed instead of refetching.
        if (attempts.isEmpty()) {
            // First page is requested with the handler's default page number
            meetingHandler.getHistory { history, pageInfo, statusInfo ->
                onGetHistoryResponse(history, pageInfo, statusInfo)
            }
        } else {
            listeners.forEach {
                it.onGetHistoryResponse(meetingAttempts, nextPageAvailable)
            }
        }
    }

    private fun onGetHistoryResponse(history: Array<ChimeMeetingAttempt>, pageInfo: PageInfo?, statusInfo: StatusInfo) {
        if (statusInfo.success) {
            // Each successful page is appended to the earlier ones, and listeners always receive
            // the whole list so far.
            attempts.addAll(history)
            nextPageInfo = pageInfo
            if (pageInfo != null) {
                // Page numbers count from zero: number 2 of totalPages 3 gives 2 < 2, false. A
                // null pageInfo keeps the previous flag.
                nextPageAvailable = pageInfo.number < pageInfo.totalPages - 1
            }
            listeners.forEach {
                it.onGetHistoryResponse(attempts, nextPageAvailable)
            }
        } else {
            listeners.forEach {
                it.onError(statusInfo.message)
            }
        }
    }

}
