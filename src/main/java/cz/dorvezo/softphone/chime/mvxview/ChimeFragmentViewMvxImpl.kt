/*
 * Root view of the chime screen: a bottom navigation bar with a highlighted background for the
 * checked item, plus a fragment container whose visibility follows whether it holds any child
 * view. Item selections are forwarded to listeners, and returning true keeps the tapped item
 * checked. Registering a listener immediately fires a home selection, so the starting content is
 * requested as soon as someone is listening.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeFragmentBinding

class ChimeFragmentViewMvxImpl(
        inflater: LayoutInflater,
        container: ViewGroup?)
    : ChimeBaseFragmentViewMvxImp<ChimeFragmentViewMvx.Listener>(ChimeFragmentBinding.inflate(inflater, container, false)),
        ChimeFragmentViewMvx, ViewGroup.OnHierarchyChangeListener {

    private val chimeFragmentBinding: ChimeFragmentBinding

    init {
        chimeFragmentBinding = viewBinding as ChimeFragmentBinding
        chimeFragmentBinding.apply {
            navigationView.setOnNavigationItemSelectedListener { onNavigationItemChanged(it.itemId) }
            navigationView.itemBackground = getItemBackground()
            fragmentView.setOnHierarchyChangeListener(this@ChimeFragmentViewMvxImpl)
        }
    }

    override fun registerListener(listener: ChimeFragmentViewMvx.Listener?) {
        super.registerListener(listener)
        // onNavigationItemChanged loops over all listeners, so each registration re-sends the home
        // selection to every listener already registered.
        onNavigationItemChanged(R.id.home)
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        // Any added child makes the container visible, even if it was hidden after the last
        // removal.
        chimeFragmentBinding.fragmentView.visibility = View.VISIBLE
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        // A replacing item's view may be added before the old one is removed.
        if (chimeFragmentBinding.fragmentView.childCount == 0) chimeFragmentBinding.fragmentView.visibility = View.GONE
    }

    private fun onNavigationItemChanged(itemId: Int): Boolean {
        for (listener in listeners) {
            listener.onNavigationItemSelected(itemId)
        }
        return true
    }

    @SuppressLint("ResourceAsColor")
    private fun getItemBackground(): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_checked), AppCompatResources
                .getDrawable(context, R.drawable.ic_chime_home_item_bg))
        addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
    }
}
