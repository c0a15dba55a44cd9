package cz.dorvezo.common.viewmvx

import androidx.lifecycle.LifecycleOwner

/**
 * Keeps the listeners of a presenter that works for a lifecycle owner.
 */
abstract class BaseObservablePresenterMvx<L>(protected val owner: LifecycleOwner) {
    private val listenerSet = LinkedHashSet<L>()

    protected val listeners: Iterable<L> get() = listenerSet.toList()

    fun registerListener(listener: L) {
        listenerSet.add(listener)
    }

    fun unregisterListener(listener: L) {
        listenerSet.remove(listener)
    }
}
