package cz.dorvezo.softphone.chime.interfaces

import androidx.fragment.app.Fragment

/**
 * A fragment that reports to an interface its parent fragment or its activity implements.
 */
interface ClientFragment<T> {
    fun getParentInterface(): T?

    /**
     * The nearest parent fragment, or else the activity, that implements the interface.
     */
    fun <I> getParentInterface(parentInterface: Class<I>, fragment: Fragment): I? {
        // The search starts at the parent, so the fragment itself is never matched.
        var parent = fragment.parentFragment
        while (parent != null) {
            if (parentInterface.isInstance(parent)) return parentInterface.cast(parent)
            parent = parent.parentFragment
        }
        // The activity is tried only when no parent fragment matches. The result is null when
        // detached.
        return fragment.activity?.takeIf { parentInterface.isInstance(it) }?.let { parentInterface.cast(it) }
    }
}
