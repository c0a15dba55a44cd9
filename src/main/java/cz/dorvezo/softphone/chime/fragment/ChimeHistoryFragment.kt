/*
 * Lists meeting attempts through ChimeListFragment's paging. The presenter reports each loaded
 * collection, which replaces the whole list. The list reads whether another page exists from the
 * presenter's flag. Load errors only stop the loading state.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt
import cz.dorvezo.softphone.chime.mvxview.ChimeHistoryFragmentPresenter

/**
 * The meetings tab's history item: the user's attempts to join meetings, newest first.
 */
class ChimeHistoryFragment : ChimeListFragment<ChimeMeetingAttempt>(), ChimeHistoryFragmentPresenter.Listener {

    private val presenter = ChimeHistoryFragmentPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration comes before super.onViewCreated because that call loads the first page,
        // and its response must reach this fragment.
        presenter.registerListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * An attempt with an empty name and id 123 is titled "123".
     */
    override fun title(item: ChimeMeetingAttempt) = item.meetingName.ifEmpty { item.meetingId.toString() }

    override fun detail(item: ChimeMeetingAttempt): String = getString(
        if (item.joined) R.string.chime_history_joined else R.string.chime_history_not_joined,
        DateUtils.formatDateTime(context, item.date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
    )

    override fun isNextPageAvailable() = presenter.nextPageAvailable

    override fun loadFirstPage() = presenter.loadHistory()

    override fun loadNextPage() = presenter.loadNextPage()

    override fun refresh() = presenter.refreshHistory()

    override fun onGetHistoryResponse(meetingAttempts: Collection<ChimeMeetingAttempt>, nextPageAvailable: Boolean) =
        showList(meetingAttempts)

    override fun onError(error: String?) = onPageFailed()
}
