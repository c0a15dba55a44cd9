package cz.dorvezo.softphone.chime.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces a list's items apart: this many pixels above each item. */
class ListItemDecoration(private val top: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the top is set, so the first item is offset too.
        outRect.top = top
    }
}
