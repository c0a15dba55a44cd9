package cz.dorvezo.event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Queue

/**
 * Base class for all event aggregators
 *
 * Event aggregator is a class that buffers the incoming events in a queue and then expose them as a single aggregate.
 * There is two minimal requires from the aggregator:
 * 1. It has to be able to aggregate a list of events into a single aggregate.
 * 2. It has to be able to determine if it is ready to be dispatched.
 *
 * The aggregator will dispatch the aggregate as soon as it is ready.
 * How long should an aggregator wait before aggregating is up to the implementation.
 * The aggregator can also maintain state to make its own decision of when it is ready.
 *
 * @param mDelayMs The time to wait for before aggregating the events. Default is [DEFAULT_DELAY_MS].
 *
 * @param EventType The type of the event that the aggregator will receive.
 * @param AggregateType The type of the aggregate that the aggregator will dispatch.
 *
 * @see [BatchEventAggregator]
 */
abstract class EventAggregator<EventType : Any, AggregateType : Any>(protected val mDelayMs: Long = DEFAULT_DELAY_MS) {

    companion object {
        const val DEFAULT_DELAY_MS = 200L
    }

    protected var isWaiting = false
    private val mAggregates = MutableLiveData<AggregateType>()

    /**
     * A list contains all the events that are received before aggregating.
     */
    private val mPreparedEventList: Queue<EventType> = LinkedList()

    /**
     * A setter to set the value of the aggregate.
     */
    private var setValue: (AggregateType) -> Unit = { mAggregates.value = it }

    /**
     * Set a custom setter to set the value of the aggregate.
     */
    fun setValueSetter(setter: (AggregateType) -> Unit) {
        // Replaces the default setter, so aggregates receives no further values unless the new
        // setter forwards them.
        setValue = setter
    }

    /**
     * Main public field that should be used to manage the observers of the aggregate.
     */
    val aggregates: LiveData<AggregateType>
        get() = mAggregates

    /**
     * Buffers the event and, unless a dispatch is already pending, tries to aggregate and dispatch
     * the buffered events.
     */
    fun onNewEvent(event: EventType) {
        bufferEvent(event)

        // While a launched wait is pending, new events are only buffered; that pending coroutine
        // dispatches them with the rest.
        if (!isWaiting) {
            tryAggregateAndDispatch()
        }
    }

    /**
     * Add new event to the queue.
     *
     * @return true if the event has been added successfully.
     */
    protected fun bufferEvent(event: EventType): Boolean {
        return mPreparedEventList.add(event)
    }

    /**
     * Listen to the changes of the event list and dispatch the aggregate when the aggregator is ready.
     * This might be called when the event list is changed.
     */
    protected open fun tryAggregateAndDispatch() {
        // When ready at once, dispatch happens synchronously inside onNewEvent and isWaiting stays
        // false.
        if (isReady()) {
            aggregateAndDispatch()
        } else {
            isWaiting = true
            CoroutineScope(Dispatchers.Main).launch {
                waitForReady()
                aggregateAndDispatch()
                isWaiting = false
            }
        }
    }

    /**
     * Aggregate the event list and dispatch the aggregate.
     */
    protected fun aggregateAndDispatch() {
        // Skips dispatch on an empty queue, so observers never receive an aggregate built from no
        // events.
        if (mPreparedEventList.size == 0) {
            return
        }

        val aggregate = aggregate(mPreparedEventList)
        // Cleared only after aggregate returns, so an exception in aggregate keeps the events
        // buffered.
        mPreparedEventList.clear()

        // Goes through the replaceable setter; the default assigns LiveData.value, which must be
        // done on the main thread.
        setValue(aggregate)
    }

    /**
     * Suspends, checking every [mDelayMs], until the aggregator is ready.
     */
    protected suspend fun waitForReady() {
        // Polls instead of suspending on a signal: with the default delay of 200 ms, readiness is
        // rechecked at most five times per second.
        while (!isReady()) {
            delay(mDelayMs)
        }
    }

    // region Abstract functions
    /**
     * Aggregates the buffered events into a single aggregate.
     */
    protected abstract fun aggregate(eventList: Collection<EventType>): AggregateType

    /**
     * When the event list is changed, this function is called to determine if the aggregator is ready to be dispatched.
     */
    protected abstract fun isReady(): Boolean
    // endregion
}
