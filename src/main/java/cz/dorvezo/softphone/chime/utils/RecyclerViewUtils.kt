package cz.dorvezo.softphone.chime.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A linear layout manager in the given orientation (RecyclerView.HORIZONTAL or VERTICAL). */
fun Context.getLayoutManager(orientation: Int): LinearLayoutManager =
    LinearLayoutManager(this, orientation, false)

/** The same, called with the context as its first argument. */
@JvmName("getLayoutManagerFor")
fun getLayoutManager(context: Context, orientation: Int): LinearLayoutManager = context.getLayoutManager(orientation)
