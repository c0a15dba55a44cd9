package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A list of items of the meeting screens, each shown through its row's binding.
 */
abstract class ChimeBaseAdapter<T>(protected val context: Context) : RecyclerView.Adapter<ChimeBaseAdapter.Holder>() {

    /** Told about the adapter's rows by the adapters that have something to tell. */
    interface Listener

    class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Owned by the adapter. refreshData copies into it.
     */
    protected val items = ArrayList<T>()

    /**
     * Clears before copying, so passing items itself would leave the list empty.
     */
    fun refreshData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(createBinding(parent))

    /**
     * There is a single view type. The subclass both creates and fills each row's binding.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.binding, position)

    protected abstract fun createBinding(parent: ViewGroup): ViewBinding

    protected abstract fun bind(binding: ViewBinding, position: Int)
}
