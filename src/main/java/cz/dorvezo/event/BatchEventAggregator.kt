package cz.dorvezo.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This aggregator can be considered as a buffer that waits for a specific time before
 * aggregating events and dispatching them.
 *
 * The delay is started when the first event is received.
 *
 * See [EventAggregator] for more details.
 *
 * @see [EventAggregator]
 */
abstract class BatchEventAggregator<EventType : Any, AggregateType : Any> : EventAggregator<EventType, AggregateType>() {
    override fun tryAggregateAndDispatch() {
        // Runs on the main thread, so the isWaiting flag and the event queue are only touched
        // there. Events arriving during the delay join the same batch.
        isWaiting = true
        CoroutineScope(Dispatchers.Main).launch {
            delay(mDelayMs)

            if (isReady()) {
                aggregateAndDispatch()
            } else {
                waitForReady()
                aggregateAndDispatch()
            }

            isWaiting = false
        }
    }
}
