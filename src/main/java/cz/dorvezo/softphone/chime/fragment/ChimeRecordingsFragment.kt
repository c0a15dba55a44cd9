/*
 * Lists recordings through ChimeListFragment's paging. A tap starts a download, and each progress
 * or completion callback stores a line of text for that recording and redraws the list. Each row's
 * detail is then rebuilt from the date, the state name and that stored text.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.os.Environment
import android.text.format.DateUtils
import android.view.View
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.data.ChimeRecording
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeRecordingsFragmentPresenter
import java.io.File

/**
 * The meetings tab's recordings item: the user's recordings with their state. Tapping one
 * downloads it into the app's movies folder, showing the progress.
 */
class ChimeRecordingsFragment : ChimeListFragment<ChimeRecording>(), ChimeRecordingsFragmentPresenter.Listener {

    private val presenter = ChimeRecordingsFragmentPresenter()
    /** What each download shows, by recording id. */
    private val downloads = HashMap<String, String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.registerListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun title(item: ChimeRecording) = item.name

    /**
     * Parts are joined with " · ". The download text is left out while the recording has none.
     */
    override fun detail(item: ChimeRecording) = listOfNotNull(
        DateUtils.formatDateTime(context, item.date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME),
        item.state.displayName(),
        downloads[item.id]
    ).joinToString(" · ")

    override fun isNextPageAvailable() = presenter.isNextPageAvailable

    override fun loadFirstPage() = presenter.loadRecordings()

    override fun loadNextPage() = presenter.loadNextPage()

    override fun refresh() = presenter.refreshRecordings()

    override fun onGetRecordingsResponse(recordings: Collection<ChimeRecording>, nextPageAvailable: Boolean) =
        showList(recordings)

    override fun onError(error: String) = onPageFailed()

    override fun onItemClicked(item: ChimeRecording) {
        // The file goes in the app's external movies folder, named after the recording id plus
        // ".mp4".
        val file = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES), item.id + ".mp4")
        // On completion the row shows the file path or the error message. During the download it
        // shows the percentage, for example 30 of 120 gives 25.
        ChimeMeetingHandler.getInstance().downloadRecording(item.id, file.path, { info ->
            showDownload(item, if (info.success) getString(R.string.chime_recording_downloaded, file.path) else info.message)
        }, { progress, total ->
            showDownload(item, getString(R.string.chime_recording_downloading, progress * 100 / total))
        })
    }

    private fun showDownload(item: ChimeRecording, text: String) {
        // The text stays for as long as the fragment does. redraw rebinds every row, so the new
        // detail appears.
        downloads[item.id] = text
        redraw()
    }
}
