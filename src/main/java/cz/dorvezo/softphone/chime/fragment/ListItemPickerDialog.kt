/*
 * Shows a titled, paged list whose items come from the parent through refreshList. Each call to
 * refreshList passes the whole list so far and replaces what is shown. The parent is looked up
 * again from parentFragment on each use, so calls are skipped when the dialog is not a child of a
 * DialogInterface. Pages are requested when the view is made with an empty list and whenever the
 * last row is bound, each time only while the parent reports that another page exists.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cz.dorvezo.gui.softphone.databinding.ChimeListItemPickerBinding

/**
 * A dialog that lists items page by page for the user to pick one. The fragment that shows it
 * (on its child fragment manager) is its DialogInterface: it loads the pages, makes and fills the
 * item views and takes the picked item.
 */
class ListItemPickerDialog<T> : DialogFragment() {

    interface DialogInterface<T> {
        fun isNextPageAvailable(): Boolean
        fun onRequestNextPage()
        fun getItemBinding(context: Context, parent: ViewGroup): ViewBinding
        fun onBindItemHolder(itemHolder: ListItemPickerHolder, item: T)
        fun onItemSelected(item: T)
    }

    class ListItemPickerHolder(private val itemBinding: ViewBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun getItemBinding(): ViewBinding = itemBinding
    }

    private var title: String = ""
    private val items = mutableListOf<T>()
    private var binding: ChimeListItemPickerBinding? = null

    @Suppress("UNCHECKED_CAST")
    private val dialogInterface: DialogInterface<T>?
        get() = parentFragment as? DialogInterface<T>

    private val adapter = object : RecyclerView.Adapter<ListItemPickerHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ListItemPickerHolder(dialogInterface!!.getItemBinding(parent.context, parent))

        override fun onBindViewHolder(holder: ListItemPickerHolder, position: Int) {
            val item = items[position]
            dialogInterface?.onBindItemHolder(holder, item)
            // Picking a row hands its item to the parent and closes the dialog.
            holder.itemView.setOnClickListener {
                dialogInterface?.onItemSelected(item)
                dismiss()
            }
            // The last item shown asks for the next page.
            if (position == items.size - 1 && dialogInterface?.isNextPageAvailable() == true) {
                dialogInterface?.onRequestNextPage()
            }
        }
    }

    fun setTitle(title: String) {
        this.title = title
        // Before the view exists, or after it is destroyed, the binding is null. The title is
        // stored either way, and onCreateView applies it.
        binding?.pickerTitle?.text = title
    }

    fun refreshList(list: List<T>) {
        items.clear()
        items.addAll(list)
        adapter.notifyDataSetChanged()
    }

    fun hasItems() = items.isNotEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ChimeListItemPickerBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.pickerTitle.text = title
        binding.pickerList.layoutManager = LinearLayoutManager(requireContext())
        binding.pickerList.adapter = adapter
        // Only an empty list asks for a page here. A list filled before the view was made asks
        // when its last row is bound.
        if (items.isEmpty() && dialogInterface?.isNextPageAvailable() == true) {
            dialogInterface?.onRequestNextPage()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding means a later setTitle only stores the title.
        binding = null
    }
}
