package cz.dorvezo.common.viewmvx

import android.view.View

/**
 * Keeps the listeners of a view; subclasses set rootView and notify `listeners`.
 */
abstract class BaseObservableViewMvx<L> : ObservableViewMvx<L> {
    private val listenerSet = LinkedHashSet<L>()

    protected val listeners: Iterable<L> get() = listenerSet.toList()

    override lateinit var rootView: View

    override fun registerListener(listener: L) {
        listenerSet.add(listener)
    }

    override fun unregisterListener(listener: L) {
        listenerSet.remove(listener)
    }
}
