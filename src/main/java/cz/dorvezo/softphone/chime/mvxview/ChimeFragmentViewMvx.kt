package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

/**
 * The meetings tab's host view: a bottom navigation over the selected item's fragment.
 */
interface ChimeFragmentViewMvx : ObservableViewMvx<ChimeFragmentViewMvx.Listener> {

    interface Listener {
        /**
         * itemId is the selected navigation item's id.
         */
        fun onNavigationItemSelected(itemId: Int)
    }
}
