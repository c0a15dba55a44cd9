package cz.dorvezo.common.viewmvx

import android.view.View

/**
 * A view of the MVX pattern that reports user actions to its registered listeners.
 */
interface ObservableViewMvx<L> {
    val rootView: View

    fun registerListener(listener: L)

    fun unregisterListener(listener: L)
}
