/*
 * Robolectric tests drive a call through the call screen's controls and check the outcome in three
 * places: the core's call state, the SIP log text and the screen's views. Each test starts the
 * launcher and places or receives a call. It then builds CallActivity from the intent the app
 * started, issues commands through CallControls.act, and reads the results back from Instance.
 * Calls made through SipEngine and Instance in one test share the core's state, so history indexes
 * and log call numbers count from the test's first call.
 */
package cz.dorvezo.softphone.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import cz.dorvezo.app.Application;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.CallControls;
import cz.dorvezo.softphone.call.util.CallUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.history.data.EventHistoryFilter;
import cz.dorvezo.softphone.history.model.CallLogModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallControlsTest {

    /**
     * Idling the main looper first lets the app's queued activity start happen, so the next
     * started intent is there to build from. setup() then runs the activity through create, start
     * and resume, so its views exist before any control is used.
     */
    private static CallActivity callScreen() {
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(CallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The call screen of an answered call to the uri. */
    private static CallActivity establishedCall(String uri) throws Exception {
        // Placing a call only opens the call screen after the launcher is running, so every helper
        // and test starts it first.
        AppRunner.startLauncher();
        Instance.Calls.place("sip", uri);
        CallActivity screen = callScreen();
        // Advancing the clock 4000 ms is relied on to cover the engine's delays until the peer
        // answers, so callers get an established call.
        AppRunner.idleFor(4000);
        return screen;
    }

    private static String text(CallActivity screen, int id) {
        // The cast throws ClassCastException if the id names a view that isn't a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(CallActivity screen, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void keypadSendsDigitsThatTheSipLogShows() throws Exception {
        CallActivity screen = establishedCall("sip:alice@127.0.0.1");
        CallControls.act(screen, "keypad:12#");
        // The DTMF line is logged for the last digit and lists every digit sent so far, here 12#.
        assertTrue(Instance.Log.get().contains("Call 1 DTMF # (digits sent: 12#)"));
    }

    @Test
    public void recordingKeepsTheCallForTheRecordedFilterUnlessDisabled() throws Exception {
        CallActivity screen = establishedCall("sip:alice@127.0.0.1");
        CallControls.act(screen, "record");
        // Index 0 is the call just placed, the only one in history at this point.
        CallEvent call = Instance.Calls.getHistory()[0];
        assertTrue(Instance.Calls.isRecording(call));
        CallControls.act(screen, "hangup");
        CallLogModel model = new CallLogModel();
        // An empty query with the RECORDED filter keeps only recorded calls, so the single group
        // found is the hung-up call.
        model.load(Instance.Calls.getHistory(), EventHistoryFilter.RECORDED, "");
        assertEquals(1, model.getGroups().size());

        // The flag is set before the second call is set up, so that call screen is built without
        // the record control.
        SoftphoneGuiContext.instance().recordingDisabled.set(true);
        assertFalse(shown(establishedCall("sip:bob@127.0.0.1"), R.id.call_record));
    }

    @Test
    public void ringingCallIsForwarded() throws Exception {
        AppRunner.startLauncher();
        // Ad hoc forwarding must be on before the call arrives, because the screen decides its
        // controls as it is built for the ringing call.
        SoftphoneGuiContext.instance().adhocForwarding.set(true);
        CallEvent call = SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", null);
        CallControls.act(callScreen(), "forward:sip:carol@127.0.0.1");
        assertEquals(Call.State.Terminated, Instance.Calls.getState(call));
        // A forwarded call ends Terminated but, unlike an unanswered one, is not counted as
        // missed.
        assertFalse(call.isMissed());
        assertTrue(Instance.Log.get().contains("redirected to sip:carol@127.0.0.1"));
    }

    @Test
    public void blindTransferEndsTheCall() throws Exception {
        CallActivity screen = establishedCall("sip:alice@127.0.0.1");
        CallControls.act(screen, "transfer:sip:carol@127.0.0.1");
        // A blind transfer leaves no live call: the transferred call ends as soon as it is handed
        // off.
        assertEquals(0, Instance.Calls.getNonTerminalCount());
        assertTrue(Instance.Log.get().contains("Call 1 transferred to sip:carol@127.0.0.1"));
    }

    @Test
    public void attendedTransferGoesThroughAConsultationCall() throws Exception {
        CallActivity screen = establishedCall("sip:alice@127.0.0.1");
        CallEvent first = Instance.Calls.getHistory()[0];
        GuiCallHandler handler = Application.getService(GuiCallHandler.class);
        // Ending the consultation call drops the redirect and shows the held call again.
        CallControls.act(screen, "consult:sip:carol@127.0.0.1");
        assertTrue(CallUtil.isHeld(first));
        assertTrue(shown(screen, R.id.call_att_transfer));
        CallControls.act(screen, "hangup");
        assertNull(handler.getRedirectState());
        // Once the redirect is dropped, the name view shows the held call to alice again.
        assertEquals("sip:alice@127.0.0.1", text(screen, R.id.call_name));

        CallControls.act(screen, "consult:sip:carol@127.0.0.1");
        // The redirect state points at the first call, which the attended transfer will send on to
        // the consultation call.
        assertEquals(first, handler.getRedirectState().getRedirectEvent());
        CallControls.act(screen, "att_transfer");
        assertEquals(0, Instance.Calls.getNonTerminalCount());
        // Three calls have been placed by now: alice, then two consultations to carol. The
        // replaced call is therefore numbered 3.
        assertTrue(Instance.Log.get().contains("Call 1 transferred to sip:carol@127.0.0.1, replacing call 3"));
    }

    @Test
    public void joinedCallsActAsOneConference() throws Exception {
        CallActivity screen = establishedCall("sip:alice@127.0.0.1");
        CallControls.act(screen, "conference:sip:carol@127.0.0.1");
        // With two separate calls, the conference control offers to join them rather than add a
        // new party.
        assertEquals("Join calls", text(screen, R.id.call_conference));
        CallControls.act(screen, "conference");
        CallEvent[] calls = Instance.Calls.list();
        // Both calls are part of one conference, and the conference's members come in the same
        // order as Instance.Calls.list().
        assertArrayEquals(calls, Instance.Calls.Conferences.getCalls(calls[1]));
        assertEquals("sip:alice@127.0.0.1, sip:carol@127.0.0.1", text(screen, R.id.call_name));
        // After the join there is nothing more to join, so the control is hidden.
        assertFalse(shown(screen, R.id.call_conference));

        CallControls.act(screen, "hold");
        // Holding the conference holds every member call. The keypad is disabled while held.
        assertTrue(CallUtil.isHeld(calls[0]) && CallUtil.isHeld(calls[1]));
        assertFalse(screen.findViewById(R.id.call_keypad).isEnabled());
        CallControls.act(screen, "hangup");
        assertEquals(0, Instance.Calls.getNonTerminalCount());
    }

    @Test
    public void switchShowsTheOtherCallAndHoldsTheOneLeft() throws Exception {
        CallActivity screen = establishedCall("sip:alice@127.0.0.1");
        CallControls.act(screen, "conference:sip:carol@127.0.0.1");
        CallEvent[] calls = Instance.Calls.list();
        // The screen shows the newest call, carol, which list() returns as calls[1].
        assertEquals("sip:carol@127.0.0.1", text(screen, R.id.call_name));
        CallControls.act(screen, "switch");
        assertEquals("sip:alice@127.0.0.1", text(screen, R.id.call_name));
        // Switching brings alice (calls[0]) back to the screen and off hold, and puts carol on
        // hold.
        assertTrue(CallUtil.isHeld(calls[1]) && !CallUtil.isHeld(calls[0]));
    }
}
