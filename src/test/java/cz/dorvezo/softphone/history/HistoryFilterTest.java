/*
 * Loads a fixed call history into CallLogModel under each EventHistoryFilter and a query, and
 * checks the resulting groups as "title xN" rows, where N is the group's event count. Runs of
 * adjacent calls with one party join into a group, and a party without a name shows its URI. It
 * also checks that a filter survives the round trip through its id and that an unknown filter name
 * gives null.
 */
package cz.dorvezo.softphone.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.softphone.history.data.EventHistoryFilter;
import cz.dorvezo.softphone.history.model.CallLogGroup;
import cz.dorvezo.softphone.history.model.CallLogModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryFilterTest {

    private static CallEvent call(long id, String uri, String name, boolean missed, boolean recorded) {
        CallEvent event = new CallEvent(id, "sip", new RemoteUser(uri, name));
        // The call's id also goes in as the first history attribute; the flag after it is fixed to
        // true and the last to false.
        event.setHistoryAttributes(id, true, missed, recorded, false);
        return event;
    }

    private static List<String> rows(CallLogModel model) {
        List<String> rows = new ArrayList<>();
        for (CallLogGroup group : model.getGroups()) {
            rows.add(group.getTitle() + " x" + group.getEventIds().length);
        }
        return rows;
    }

    @Test
    public void filterAndQueryPickTheCallsAndRunsOfOnePartyJoin() {
        // The history is newest first: Bob's calls 5 and 4 are adjacent, and Carol's call 3
        // separates them from Bob's call 2.
        CallEvent[] history = {
                call(5, "sip:bob@h", "Bob", true, false),
                call(4, "sip:bob@h", "Bob", false, true),
                call(3, "sip:carol@h", null, true, false),
                call(2, "sip:bob@h", "Bob", true, false),
        };
        CallLogModel model = new CallLogModel();
        model.load(history, EventHistoryFilter.ALL, "");
        assertEquals(List.of("Bob x2", "sip:carol@h x1", "Bob x1"), rows(model));
        assertArrayEquals(new long[]{5, 4}, model.getGroup(0).getEventIds());

        model.load(history, EventHistoryFilter.MISSED, "");
        // Call 4 is not missed, so only call 5 is left of Bob's first run, and Carol's call still
        // keeps call 2 in a group of its own.
        assertEquals(List.of("Bob x1", "sip:carol@h x1", "Bob x1"), rows(model));
        model.load(history, EventHistoryFilter.RECORDED, "");
        assertEquals(List.of("Bob x1"), rows(model));
        // The query matches Carol's URI regardless of case, although she has no name.
        model.load(history, EventHistoryFilter.MISSED, "CAROL@");
        assertEquals(List.of("sip:carol@h x1"), rows(model));

        EventHistoryFilter missed = EventHistoryFilter.from("missed");
        assertEquals(missed, EventHistoryFilter.fromId(EventHistoryFilter.getId(missed)));
        assertNull(EventHistoryFilter.from("voicemail"));
    }
}
