/*
 * Keeps a paged list of recordings and pushes it to listeners instead of exposing LiveData.
 * loadRecordings fetches the first page when nothing is cached and otherwise replays the cached
 * list. Each successful response appends its page, stores the page info that loadNextPage reads,
 * and sends the whole accumulated list. Failures go to onError.
 */
package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.data.ChimeRecording
import cz.dorvezo.softphone.chime.data.PageInfo
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler

class ChimeRecordingsFragmentPresenter : BaseObservablePresenterMvx<ChimeRecordingsFragmentPresenter.Listener>() {
    private val recordings: MutableList<ChimeRecording> = arrayListOf()
    private var nextPageAvailable = true
    private var nextPageInfo: PageInfo? = null
    private val meetingHandler = ChimeMeetingHandler.getInstance()

    val isNextPageAvailable
        get() = nextPageAvailable

    /**
     * Returns the backing list itself, so later loads change what a caller already holds.
     */
    fun getRecordings(): Collection<ChimeRecording> = recordings

    fun loadNextPage() {
        meetingHandler.getRecordings(nextPageInfo!!.number + 1, this::onGetRecordingsResponse)
    }

    fun refreshRecordings() {
        nextPageAvailable = true
        nextPageInfo = null
        recordings.clear()
        loadRecordings()
    }

    /**
     * When recordings are cached, no request is made; listeners get the current list and paging
     * flag right away.
     */
    fun loadRecordings() {
        if (recordings.isEmpty()) {
            // First page, using the handler's default page number
            meetingHandler.getRecordings { result, pageInfo, info ->
                onGetRecordingsResponse(result, pageInfo, info)
            }
        } else
            listeners.forEach { listener -> listener.onGetRecordingsResponse(getRecordings(), nextPageAvailable) }
    }

    private fun onGetRecordingsResponse(
        recordings: Array<ChimeRecording>,
        pageInfo: PageInfo,
        info: StatusInfo
    ) {
        if (info.success) {
            // `this.` is needed because the parameter has the same name as the field.
            this.recordings.addAll(recordings)
            nextPageInfo = pageInfo
            pageInfo?.let {
                // For example, number 0 with totalPages 1 gives 0 < 0, which is false, so paging
                // stops.
                nextPageAvailable = it.number < it.totalPages - 1
            }
            // Listeners get the full accumulated list, not only the page that just arrived.
            listeners.forEach { listener -> listener.onGetRecordingsResponse(this.recordings, nextPageAvailable) }
        } else {
            listeners.forEach { listener -> listener.onError(info.message) }
        }
    }

    interface Listener {
        fun onGetRecordingsResponse(recordings: Collection<ChimeRecording>, nextPageAvailable: Boolean)
        fun onError(error: String)
    }
}
