package cz.dorvezo.softphone.chime.mvxview

import androidx.viewbinding.ViewBinding
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx

/**
 * A meetings view built from a view binding, whose root is the view's root.
 */
abstract class ChimeBaseFragmentViewMvxImp<L>(protected val viewBinding: ViewBinding) : BaseObservableViewMvx<L>() {

    /**
     * Set in the base init, which runs before a subclass's own init, so subclasses can use
     * rootView at once.
     */
    init {
        rootView = viewBinding.root
    }
}
