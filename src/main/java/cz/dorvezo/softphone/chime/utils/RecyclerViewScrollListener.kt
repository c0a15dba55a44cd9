package cz.dorvezo.softphone.chime.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the page before a list's items once the list is scrolled up to its top, or shows them
 * all without scrolling, and not again until loadingComplete.
 */
class RecyclerViewScrollListener(private val loadPreviousPage: () -> Unit) : RecyclerView.OnScrollListener() {
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val atTop = !recyclerView.canScrollVertically(-1)
        // An empty list never asks. dy < 0 means an upward scroll; the other case is a list too
        // short to scroll at all.
        if (!loading && recyclerView.adapter?.itemCount != 0 && atTop && (dy < 0 || !recyclerView.canScrollVertically(1))) {
            loading = true
            loadPreviousPage()
        }
    }

    fun loadingComplete() {
        loading = false
    }
}
