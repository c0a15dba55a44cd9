package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.utils.getLayoutManager

/**
 * A list item of the meetings tab (my rooms, history, recordings): each entry's title and detail.
 * The next page loads when the list's end is shown, one page at a time; pulling the list down reloads it.
 */
abstract class ChimeListFragment<T> : HomeFragment() {

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.chime_list_item_title)
        val detail: TextView = view.findViewById(R.id.chime_list_item_detail)
    }

    private var items: List<T> = emptyList()
    /**
     * True from a load request until showList or onPageFailed. It keeps binding from requesting
     * the same next page twice.
     */
    private var loading = false

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.chime_list_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.title.text = title(item)
            holder.detail.text = detail(item)
            // Set on every bind because holders are reused for other items.
            holder.itemView.setOnClickListener { onItemClicked(item) }
            // Binding the last row asks for the next page. For example, with 20 items, binding
            // position 19 loads page two.
            if (position == items.size - 1 && !loading && isNextPageAvailable()) {
                loading = true
                loadNextPage()
            }
        }
    }

    protected abstract fun title(item: T): String

    protected abstract fun detail(item: T): String

    protected open fun onItemClicked(item: T) {
    }

    protected abstract fun isNextPageAvailable(): Boolean

    protected abstract fun loadFirstPage()

    protected abstract fun loadNextPage()

    /** Loads the list afresh from its first page. */
    protected abstract fun refresh()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SwipeRefreshLayout(inflater.context).apply {
            setOnRefreshListener {
                // Marked as loading, so a bind during the refresh does not also load a next page.
                loading = true
                refresh()
            }
            addView(RecyclerView(context).apply {
                layoutManager = context.getLayoutManager(RecyclerView.VERTICAL)
                adapter = this@ChimeListFragment.adapter
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before loading so the first bind does not start a next page meanwhile.
        loading = true
        loadFirstPage()
    }

    /** Shows the entries loaded so far. */
    protected fun showList(items: Collection<T>) {
        loading = false
        (view as? SwipeRefreshLayout)?.isRefreshing = false
        // Replaces the whole list, so callers pass all entries loaded so far, not only the new
        // page.
        this.items = items.toList()
        adapter.notifyDataSetChanged()
    }

    /** Shows the entries again, as they have changed. */
    protected fun redraw() = adapter.notifyDataSetChanged()

    /** A page failed to load; errors are not shown to the user, as in the tab's other items. */
    protected fun onPageFailed() {
        loading = false
        (view as? SwipeRefreshLayout)?.isRefreshing = false
    }
}
