/*
 * Checks that ChangedEventsStreamsAggregator holds change reports back until
 * EventAggregator.DEFAULT_DELAY_MS passes on the main looper, then publishes them through
 * getAggregates() as one merged ChangedEventsStreams. The first round checks how event ids, stream
 * keys and key changes from two reports combine. The second checks that a report flagged many
 * carries that flag into its batch.
 */
package cz.dorvezo.softphone.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.dorvezo.event.EventAggregator;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.softphone.event.entity.ChangedEventsStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChangedEventsStreamsAggregatorTest {

    /**
     * Builds one report. keys needs at least one entry, because only keys[0] gets a key change,
     * mapped to itself with a prime: changes(false, {1, 2}, "a", "b") maps "a" to "a'".
     */
    private static ChangedEventsStreams changes(boolean many, long[] ids, String... keys) {
        ChangedEvents events = new ChangedEvents();
        events.many = many;
        events.eventIds = ids;
        ChangedStreams streams = new ChangedStreams();
        streams.streamKeys = keys;
        streams.streamKeyChanges = Map.of(keys[0], keys[0] + "'");
        return new ChangedEventsStreams(events, streams);
    }

    @Test
    public void changesWithinTheDelayAreMergedIntoOneBatch() {
        ChangedEventsStreamsAggregator aggregator = new ChangedEventsStreamsAggregator();
        List<ChangedEventsStreams> batches = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every batch the aggregator publishes is
        // collected here.
        aggregator.getAggregates().observeForever(batches::add);

        aggregator.onNewEvent(changes(false, new long[]{1, 2}, "a", "b"));
        aggregator.onNewEvent(changes(false, new long[]{2, 3}, "b", "c"));
        assertTrue(batches.isEmpty());
        // Advancing the main looper by the delay lets the pending batch out, and both reports fall
        // into it. Ids {1, 2} and {2, 3} come out once each as {1, 2, 3}, keys likewise as a, b,
        // c, and the two key changes join into one map.
        ShadowLooper.idleMainLooper(EventAggregator.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS);
        assertEquals(1, batches.size());
        assertArrayEquals(new long[]{1, 2, 3}, batches.get(0).getEvents().eventIds);
        assertArrayEquals(new String[]{"a", "b", "c"}, batches.get(0).getStreams().streamKeys);
        assertEquals(Map.of("a", "a'", "b", "b'"), batches.get(0).getStreams().streamKeyChanges);

        // A change of too many to list stands for the whole batch.
        aggregator.onNewEvent(changes(true, new long[0], "d"));
        aggregator.onNewEvent(changes(false, new long[]{4}, "e"));
        ShadowLooper.idleMainLooper(EventAggregator.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS);
        // Exactly one more batch appears, so the many report and the listed id 4 went out
        // together.
        assertEquals(2, batches.size());
        assertTrue(batches.get(1).getEvents().many);
    }
}
