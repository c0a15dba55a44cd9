/*
 * Robolectric tests follow single calls through their life on the call screen and check what the
 * core reports. They cover an incoming call that is answered, held, muted, hung up and rated, and
 * a placed call advancing by the engine's timed steps. They also cover telecom state changes that
 * reach the core, and which controls CallFunctions offers for each state. The helpers build
 * CallActivity from the intent the app started. They click views and idle the main looper, so
 * posted work finishes before each assertion.
 */
package cz.dorvezo.softphone.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.TelecomSide;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.call.util.CallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private static CallActivity openedCallScreen() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checking the component first means a wrong or missing call-screen start fails here, not
        // later as a confusing view lookup.
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    private static boolean shown(CallActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(CallActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Clicks post work to the main looper, and idling it lets that work finish before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void incomingCallRingsIsAnsweredHeldMutedAndHungUp() throws Exception {
        AppRunner.startLauncher();
        CallEvent call = SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", "Bob");
        CallActivity screen = openedCallScreen();
        // The display name given to receiveCall is shown in place of the SIP URI.
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.call_name)).getText().toString());
        assertTrue(shown(screen, R.id.call_answer) && shown(screen, R.id.call_reject));
        // While ringing, the screen offers answer and reject, but not hangup.
        assertFalse(shown(screen, R.id.call_hangup));

        click(screen, R.id.call_answer);
        assertEquals(Call.State.Established, Instance.Calls.getState(call));
        assertFalse(shown(screen, R.id.call_answer));
        assertTrue(shown(screen, R.id.call_hangup) && shown(screen, R.id.call_hold));

        click(screen, R.id.call_hold);
        // While held, the hold button turns into Resume and the keypad is disabled.
        assertEquals("Resume", ((Button) screen.findViewById(R.id.call_hold)).getText().toString());
        assertFalse(screen.findViewById(R.id.call_keypad).isEnabled());
        click(screen, R.id.call_mute);
        assertEquals("Unmute", ((Button) screen.findViewById(R.id.call_mute)).getText().toString());

        click(screen, R.id.call_hangup);
        assertEquals(Call.State.Terminated, Instance.Calls.getState(call));
        assertEquals(0, Instance.Calls.getNonTerminalCount());
        // History holds exactly this call, showing the ended call was logged once.
        assertArrayEquals(new CallEvent[]{call}, Instance.Calls.getHistory());

        // The post-call survey: the rating goes to the core's survey service, whose answer opens.
        AlertDialog survey = (AlertDialog) ShadowDialog.getLatestDialog();
        // List items are zero-based, so clicking item 4 picks the fifth choice, which reaches the
        // page as rating 5.
        shadowOf(survey.getListView()).performItemClick(4);
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The opened page carries the call's event id and the chosen rating as query parameters,
        // and the call screen closes after opening it.
        assertEquals(String.valueOf(call.getEventId()), page.getData().getQueryParameter("callId"));
        assertEquals("5", page.getData().getQueryParameter("rating"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void placedCallGoesTryingRingingEstablished() throws Exception {
        AppRunner.startLauncher();
        CallEvent call = Instance.Calls.place("sip", "sip:alice@127.0.0.1");
        CallActivity screen = openedCallScreen();
        // Right after placing, before any clock advance, the call is Trying, and the hangup
        // control is already there.
        assertEquals(Call.State.Trying, Instance.Calls.getState(call));
        assertTrue(shown(screen, R.id.call_hangup));

        // Each engine delay is advanced separately, so each step of the call (Ringing, then
        // Established) can be seen on its own.
        ShadowLooper.idleMainLooper(SipEngine.SETUP_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Call.State.Ringing, Instance.Calls.getState(call));
        ShadowLooper.idleMainLooper(SipEngine.PEER_ANSWER_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Call.State.Established, Instance.Calls.getState(call));
        assertEquals("Established", ((TextView) screen.findViewById(R.id.call_state)).getText().toString());
    }

    @Test
    public void telecomStateChangesReachTheCoreThroughCallCallback() throws Exception {
        AppRunner.startLauncher();
        CallEvent call = SipEngine.receiveCall("sip", "sip:erin@127.0.0.1", null);
        // android.telecom states are mapped to core states. ACTIVE becomes Established, HOLDING
        // becomes held and DISCONNECTED becomes Terminated. Each change is passed on through the
        // main looper, hence the idle after each one.
        TelecomSide.setState(call, android.telecom.Call.STATE_ACTIVE);
        ShadowLooper.idleMainLooper();
        assertEquals(Call.State.Established, Instance.Calls.getState(call));
        TelecomSide.setState(call, android.telecom.Call.STATE_HOLDING);
        ShadowLooper.idleMainLooper();
        assertTrue(CallUtil.isHeld(call));
        TelecomSide.setState(call, android.telecom.Call.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals(Call.State.Terminated, Instance.Calls.getState(call));
    }

    @Test
    public void functionsFollowTheState() throws Exception {
        AppRunner.startLauncher();
        CallEvent call = SipEngine.receiveCall("sip", "sip:carol@127.0.0.1", null);
        // The state is passed in rather than read from the call, so every case can be checked on
        // this one call. The last argument says whether the call is in a conference.
        CallFunctions incoming = CallFunctions.getFunctions(call, Call.State.IncomingRinging, false);
        assertTrue(incoming.answer && incoming.reject && incoming.ignore);
        assertFalse(incoming.hangup);
        CallFunctions ignored = CallFunctions.getFunctions(call, Call.State.IncomingIgnored, false);
        // An ignored call can still be answered, but it cannot be ignored a second time.
        assertTrue(ignored.answer && !ignored.ignore);

        Instance.Calls.answer(call);
        CallFunctions established = CallFunctions.getFunctions(call, Call.State.Established, false);
        assertTrue(established.hangup && established.hold && established.transfer);
        // With a single call, the conference control can only add a party, and there is no other
        // call to switch to.
        assertEquals(CallFunctions.ConferenceMode.ADD, established.conferenceMode);
        assertFalse(established.switchButton);
        Instance.Calls.place("sip", "sip:dave@127.0.0.1");
        established = CallFunctions.getFunctions(call, Call.State.Established, false);
        // A second call changes the conference mode to JOIN and turns on the switch control.
        assertEquals(CallFunctions.ConferenceMode.JOIN, established.conferenceMode);
        assertTrue(established.switchButton);

        CallFunctions busy = CallFunctions.getFunctions(call, Call.State.Busy, false);
        assertTrue(busy.retry && busy.close && !busy.hangup);
        // A Terminated call has no controls at all, so the result is null rather than an empty
        // set.
        assertNull(CallFunctions.getFunctions(call, Call.State.Terminated, false));

        Instance.Calls.setHeld(call, true);
        CallFunctions conference = CallFunctions.getFunctions(call, Call.State.Established, true);
        assertEquals(CallFunctions.ConferenceMode.CONFERENCE, conference.conferenceMode);
        // A held call in a conference shows the CONFERENCE mode, and its keypad is disabled.
        assertEquals(CallFunctions.ControlState.DISABLED, conference.keypad);
    }
}
