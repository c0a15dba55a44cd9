package cz.dorvezo.softphone.call.util;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the call screen may offer for a call, from the core's view of the calls.
 */
public class CallUtil {
    public static boolean shouldShowVideoControls(CallEvent call) {
        return Instance.Registration.readyForVideo(call.getAccountId());
    }

    public static boolean isHeld(CallEvent call) {
        Call.HoldStates holdStates = Instance.Calls.isHeld(call);
        // A call counts as held whether this side or the remote side put it on hold.
        return holdStates.local == Call.HoldState.Held || holdStates.remote == Call.HoldState.Held;
    }

    public static boolean isAllowedToControlAudioRouting() {
        return true;
    }

    public static boolean isAllowedToControlHold() {
        return true;
    }

    /** No CRM integration is configured in this app. */
    public static boolean isCrmInfoAvailable(CallEvent call) {
        return false;
    }

    public static boolean isFullCallControl(String accountId) {
        return true;
    }

    public static boolean isConferenceAllowed(String accountId) {
        return true;
    }

    /** The other live calls, each of which the call could be joined with. */
    public static List<CallEvent> getAlternativeConferences(CallEvent call) {
        List<CallEvent> others = new ArrayList<>();
        for (CallEvent other : Instance.Calls.list()) {
            // Relies on CallEvent equality to leave out the call itself.
            if (!other.equals(call)) {
                others.add(other);
            }
        }
        return others;
    }

    /** Each live call is its own group until calls are joined into a conference. */
    public static int getGroupsWithNonTerminalCallsCount() {
        Set<CallEvent> groups = new HashSet<>();
        for (CallEvent call : Instance.Calls.list()) {
            // Each group is counted by its first call. Two joined calls plus one alone give 2,
            // provided getCalls gives both joined calls the same first call.
            groups.add(Instance.Calls.Conferences.getCalls(call)[0]);
        }
        return groups.size();
    }
}
