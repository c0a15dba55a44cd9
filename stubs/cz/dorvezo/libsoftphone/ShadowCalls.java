// Stand-in for the native core: answers Instance.Calls' native methods from SipEngine.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers Instance.Calls' native methods from SipEngine's Java call list in this stub: reject ends
 * the call through hangup, so an unanswered incoming call is kept as missed; isHeld's second hold
 * state is always None; and offersIncomingVideo gives a fixed false.
 */
@Implements(value = Instance.Calls.class, isInAndroidSdk = false)
public class ShadowCalls {
    @Implementation
    protected static CallEvent place(String accountId, String uri) {
        return SipEngine.place(accountId, uri);
    }

    @Implementation
    protected static void answer(CallEvent call) {
        SipEngine.answer(call);
    }

    @Implementation
    protected static void reject(CallEvent call) {
        SipEngine.hangup(call);
    }

    @Implementation
    protected static void ignore(CallEvent call) {
        SipEngine.ignore(call);
    }

    @Implementation
    protected static void hangup(CallEvent call) {
        SipEngine.hangup(call);
    }

    @Implementation
    protected static void setHeld(CallEvent call, boolean held) {
        SipEngine.setHeld(call, held);
    }

    @Implementation
    protected static void setMuted(boolean muted) {
        SipEngine.setMuted(muted);
    }

    @Implementation
    protected static boolean isMuted() {
        return SipEngine.isMuted();
    }

    @Implementation
    protected static Call.State getState(CallEvent call) {
        return SipEngine.getState(call);
    }

    @Implementation
    protected static CallEvent[] list() {
        return SipEngine.list();
    }

    @Implementation
    protected static CallEvent[] getHistory() {
        return SipEngine.history();
    }

    @Implementation
    protected static int getNonTerminalCount() {
        return SipEngine.list().length;
    }

    @Implementation
    protected static Call.HoldStates isHeld(CallEvent call) {
        return new Call.HoldStates(SipEngine.isHeld(call) ? Call.HoldState.Held : Call.HoldState.None,
                Call.HoldState.None);
    }

    /** The stand-in carries audio only. */
    @Implementation
    protected static Call.VideoAvailability isVideoAvailable(CallEvent call) {
        return new Call.VideoAvailability(false, false);
    }

    @Implementation
    protected static boolean offersIncomingVideo(CallEvent call) {
        return false;
    }

    @Implementation
    protected static void sendDtmf(CallEvent call, String digits) {
        SipEngine.sendDtmf(call, digits);
    }

    @Implementation
    protected static void setRecording(CallEvent call, boolean recording) {
        SipEngine.setRecording(call, recording);
    }

    @Implementation
    protected static boolean isRecording(CallEvent call) {
        return SipEngine.isRecording(call);
    }

    @Implementation
    protected static void transfer(CallEvent call, String uri) {
        SipEngine.transfer(call, uri);
    }

    @Implementation
    protected static void transferAttended(CallEvent call, CallEvent consultation) {
        SipEngine.transferAttended(call, consultation);
    }
}
