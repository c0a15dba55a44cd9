/*
 * Inflates the provider list screen, forwards button taps, swipe-to-refresh and item taps to every
 * registered listener, and shows providers in a RecyclerView whose rows load their icons with
 * Glide.
 */
package cz.dorvezo.forms.activity.mvxview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.R
import cz.dorvezo.gui.databinding.ProviderItemBinding
import cz.dorvezo.gui.databinding.ProviderListBinding
import cz.dorvezo.util.Units

class ProviderListViewMvxImpl(inflater: LayoutInflater) : BaseObservableViewMvx<ProviderListViewMvx.Listener>(), ProviderListViewMvx {

    private val viewBinding: ProviderListBinding

    init {
        // Inflated without a parent; rootView must be set before the adapter below reads its
        // context.
        viewBinding = ProviderListBinding.inflate(inflater, null, false)
        rootView = viewBinding.root

        viewBinding.newSipAccount.setOnClickListener {
            listeners.forEach { it.onNewSipAccountClicked() }
        }
        viewBinding.newGSMAccount.setOnClickListener {
            listeners.forEach { it.onNewGsmAccountClicked() }
        }
        // The adapter is created only here, which is what lets showProviders cast the list's
        // adapter back to ProviderListAdapter.
        viewBinding.providerList.adapter = ProviderListAdapter(rootView.context) {
            listeners.forEach { listener -> listener.onProviderSelected(it) }
        }

        viewBinding.providerListSwipeRefresh.setOnRefreshListener {
            listeners.forEach { it.onProvidersRefreshRequested() }
        }
    }

    override fun showLoadingProviders(show: Boolean) {
        // Passing false also stops a spinner that the user started by swiping.
        viewBinding.providerListSwipeRefresh.isRefreshing = show
    }

    override fun showProviders(providers: Collection<ProviderListViewMvx.ProviderItem>) {
        val adapter = viewBinding.providerList.adapter as ProviderListAdapter
        adapter.refreshData(providers)
        // The empty-state text appears whenever the list is empty, including when every entry
        // failed to parse.
        viewBinding.providerListEmptyText.visibility = if (providers.isEmpty()) View.VISIBLE else View.GONE
    }

    inner class ProviderListAdapter(private val context: Context, val callback: (ProviderListViewMvx.ProviderItem) -> Unit) :
        RecyclerView.Adapter<ProviderListAdapter.ProviderItemHolder>() {

        val items = ArrayList<ProviderListViewMvx.ProviderItem>()

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ProviderItemHolder(val binding: ProviderItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderItemHolder {
            /**
             * The parent is passed with attachToRoot false so that its layout params apply while
             * the RecyclerView attaches the row itself.
             */
            val binding = ProviderItemBinding.inflate(LayoutInflater.from(context), parent, false)
            val holder = ProviderItemHolder(binding)
            /**
             * The position is read at tap time rather than bind time, so a recycled holder reports
             * the item it currently shows; a tap before the next layout has no position and is ignored.
             */
            holder.binding.root.setOnClickListener {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) callback(items[position])
            }
            return holder
        }

        override fun onBindViewHolder(holder: ProviderItemHolder, position: Int) {
            val item = items[position]
            holder.binding.title.text = item.title

            val view = holder.itemView
            val requestManager = Glide.with(view.context)
            // A recycled holder may still have a pending load for an earlier item, and clearing it
            // keeps that old icon from landing in this row.
            requestManager.clear(holder.binding.icon)

            requestManager.load(item.iconUrl)
                .placeholder(R.drawable.image_placeholder)
                .override(Units.dp(50f), Units.dp(50f))
                .into(holder.binding.icon)
        }

        fun refreshData(data: Collection<ProviderListViewMvx.ProviderItem>) {
            items.clear()
            items.addAll(data)
            // The items are copied into the adapter's own list, so later changes to the caller's
            // collection do not affect what is shown; every row is rebound.
            notifyDataSetChanged()
        }
    }
}
