package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHomeFragmentViewMvxImpl

/**
 * The meetings tab's home item.
 */
class ChimeHomeFragment : HomeFragment() {

    private lateinit var viewMvx: ChimeHomeFragmentViewMvx

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewMvx = ChimeHomeFragmentViewMvxImpl(inflater, container)
        return viewMvx.rootView
    }
}
