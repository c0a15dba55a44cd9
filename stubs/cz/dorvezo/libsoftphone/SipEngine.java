// Stand-in for the app's native core (the SIP engine), which can't be had here. It keeps the
// calls and runs their states as the core would: an outgoing call rings at the peer and is
// answered; an incoming call arrives through receiveCall (the network side, used by a run or a
// test) and rings until it is answered, rejected or ignored. Every call stays in its history
// until deleted; an incoming call that ends unanswered is kept as missed, and each change of the
// history is reported as the core's ChangedEvents/ChangedStreams. For a Broadsoft account, the
// server's call log is kept here too and fetched into the history on request.
// The Robolectric shadows beside it answer the facade's native methods from this state.
package cz.dorvezo.libsoftphone;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.data.BusyLampField;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SipEngine {
    /** How long the network takes to reach the peer, and how long the peer lets it ring. */
    public static final long SETUP_MS = 500;
    public static final long PEER_ANSWER_MS = 3000;

    static class CallRecord {
        final CallEvent event;
        Call.State state;
        boolean held;
        boolean incoming;
        boolean recording;
        /** The DTMF digits the call was sent. */
        String digits = "";
        /** The conference the call belongs to: the first call's id; its own until joined. */
        long conference;

        CallRecord(CallEvent event, boolean incoming) {
            this.event = event;
            this.incoming = incoming;
            conference = event.getEventId();
        }
    }

    /**
     * A part of the core that follows the calls (voice unit, process elevation, location); it is
     * told of every state change, before the Java side hears of it.
     */
    public interface Part {
        void onCallState(CallEvent call, Call.State state, boolean incoming);
    }

    private static final List<Part> sParts = new ArrayList<>();
    private static final List<CallRecord> sCalls = new ArrayList<>();
    private static long sNextEventId = 1;
    private static boolean sMuted;
    private static Object sProcess;
    /** The Broadsoft server's call log not yet fetched; null when the account is no Broadsoft one. */
    private static List<CallRecord> sBroadsoftLog;

    /** The contact sources configured; the phone's contacts always are. */
    private static final List<ContactSource> sSources = new ArrayList<>();
    /** The remote contact sources the client is logged in to. */
    private static final Set<ContactSource> sLoggedIn = new HashSet<>();
    /** The busy lamps the network last reported, by contact source and contact id. */
    private static final Map<List<String>, BusyLampField.State> sBlf = new HashMap<>();

    /** The core lives as long as the app's process: a new Application starts it afresh. */
    private static synchronized void forProcess() {
        Object application = RuntimeEnvironment.getApplication();
        if (application != sProcess) {
            sProcess = application;
            sCalls.clear();
            sParts.clear();
            // The parts of the core this process runs are added here.
            sParts.add(new TelecomSide());
            sParts.add(new cz.dorvezo.libsoftphone.internal.voiceunit.VoiceUnit());
            sParts.add(new Elevation());
            sParts.add(new EmergencyLocation());
            sNextEventId = 1;
            sMuted = false;
            sBroadsoftLog = null;
            sSources.clear();
            sSources.add(new ContactSource("contacts"));
            sLoggedIn.clear();
            sBlf.clear();
        }
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    static CallRecord find(CallEvent event) {
        forProcess();
        for (CallRecord record : sCalls) {
            if (record.event.equals(event)) {
                return record;
            }
        }
        throw new IllegalArgumentException("Unknown call " + (event == null ? null : event.getEventId()));
    }

    /** The network side: a peer calls the account. Returns the new call. */
    public static CallEvent receiveCall(String accountId, String uri, String displayName) {
        forProcess();
        CallRecord record = add(accountId, new RemoteUser(uri, displayName), true);
        setState(record, Call.State.IncomingTrying);
        setState(record, Call.State.IncomingRinging);
        return record.event;
    }

    static CallEvent place(String accountId, String uri) {
        forProcess();
        CallRecord record = add(accountId, new RemoteUser(uri, null), false);
        setState(record, Call.State.Trying);
        handler().postDelayed(() -> {
            if (record.state == Call.State.Trying) {
                setState(record, Call.State.Ringing);
                handler().postDelayed(() -> {
                    if (record.state == Call.State.Ringing) {
                        setState(record, Call.State.Established);
                    }
                }, PEER_ANSWER_MS);
            }
        }, SETUP_MS);
        return record.event;
    }

    private static synchronized CallRecord add(String accountId, RemoteUser remoteUser, boolean incoming) {
        CallRecord record = create(accountId, remoteUser, incoming);
        sCalls.add(0, record);
        historyChanged(false, record.event);
        return record;
    }

    private static CallRecord create(String accountId, RemoteUser remoteUser, boolean incoming) {
        CallRecord record = new CallRecord(new CallEvent(sNextEventId++, accountId, remoteUser), incoming);
        record.event.setHistoryAttributes(System.currentTimeMillis(), incoming, false, false, false);
        return record;
    }

    /** Reports a change of the history, as the core does through its @JNI method. */
    private static void historyChanged(boolean many, CallEvent... events) {
        ChangedEvents changedEvents = new ChangedEvents();
        ChangedStreams changedStreams = new ChangedStreams();
        changedEvents.many = many;
        changedStreams.many = many;
        changedEvents.eventIds = new long[events.length];
        Set<String> streamKeys = new LinkedHashSet<>();
        for (int i = 0; i < events.length; i++) {
            changedEvents.eventIds[i] = events[i].getEventId();
            streamKeys.add(events[i].getRemoteUser().uri);
        }
        changedStreams.streamKeys = streamKeys.toArray(new String[0]);
        Instance.History.onHistoryChanged(changedEvents, changedStreams);
    }

    private static void setHistoryAttributes(CallEvent event, boolean missed, boolean recorded, boolean recordingProtected) {
        event.setHistoryAttributes(event.getTimestamp(), event.isIncoming(), missed, recorded, recordingProtected);
    }

    static void answer(CallEvent event) {
        CallRecord record = find(event);
        if (record.incoming && !record.state.isTerminal() && record.state != Call.State.Established) {
            setState(record, Call.State.Established);
        }
    }

    static void ignore(CallEvent event) {
        CallRecord record = find(event);
        if (record.state == Call.State.IncomingRinging || record.state == Call.State.IncomingTrying) {
            setState(record, Call.State.IncomingIgnored);
        }
    }

    /** Rejecting and hanging up both end the call. */
    static void hangup(CallEvent event) {
        CallRecord record = find(event);
        // An incoming call that ends before it was answered is a missed call.
        end(record, record.incoming && record.state != Call.State.Established);
    }

    /** A ringing call is redirected (forwarded), an established one transferred. */
    static void transfer(CallEvent event, String uri) {
        CallRecord record = find(event);
        ShadowInstance.log("Call %d %s to %s", event.getEventId(),
                record.state == Call.State.Established ? "transferred" : "redirected", uri);
        end(record, false);
    }

    static void transferAttended(CallEvent event, CallEvent consultation) {
        CallRecord target = find(consultation);
        ShadowInstance.log("Call %d transferred to %s, replacing call %d", event.getEventId(),
                consultation.getRemoteUser().uri, consultation.getEventId());
        end(find(event), false);
        end(target, false);
    }

    static void sendDtmf(CallEvent event, String digits) {
        CallRecord record = find(event);
        record.digits += digits;
        ShadowInstance.log("Call %d DTMF %s (digits sent: %s)", event.getEventId(), digits, record.digits);
    }

    /** Recording runs until stopped or the call ends; the history keeps the call as recorded. */
    static void setRecording(CallEvent event, boolean recording) {
        CallRecord record = find(event);
        if (!record.state.isTerminal() && record.recording != recording) {
            record.recording = recording;
            ShadowInstance.log("Call %d recording %s", event.getEventId(), recording ? "started" : "stopped");
            if (recording) {
                record(event, false);
            }
        }
    }

    static boolean isRecording(CallEvent event) {
        return find(event).recording;
    }

    /** Joins the live calls into the call's conference; none of them stays held. */
    static synchronized void join(CallEvent event) {
        CallRecord record = find(event);
        for (CallRecord other : new ArrayList<>(sCalls)) {
            if (!other.state.isTerminal()) {
                other.conference = record.conference;
                other.held = false;
                setState(other, other.state);
            }
        }
        ShadowInstance.log("Calls joined into conference %d: %d calls", record.conference, conference(event).length);
    }

    /** The live calls of the call's conference, oldest first. */
    static synchronized CallEvent[] conference(CallEvent event) {
        CallRecord record = find(event);
        List<CallEvent> calls = new ArrayList<>();
        for (CallRecord other : sCalls) {
            if (!record.state.isTerminal() && !other.state.isTerminal() && other.conference == record.conference) {
                calls.add(0, other.event);
            }
        }
        return calls.toArray(new CallEvent[0]);
    }

    private static void end(CallRecord record, boolean missed) {
        if (!record.state.isTerminal()) {
            record.held = false;
            record.recording = false;
            setHistoryAttributes(record.event, missed, record.event.isRecorded(), record.event.isRecordingProtected());
            setState(record, Call.State.Terminated);
            historyChanged(false, record.event);
        }
    }

    static void setHeld(CallEvent event, boolean held) {
        CallRecord record = find(event);
        if (record.state == Call.State.Established && record.held != held) {
            record.held = held;
            setState(record, record.state);
        }
    }

    static void setMuted(boolean muted) {
        forProcess();
        sMuted = muted;
    }

    static boolean isMuted() {
        forProcess();
        return sMuted;
    }

    static Call.State getState(CallEvent event) {
        return find(event).state;
    }

    static boolean isHeld(CallEvent event) {
        return find(event).held;
    }

    static synchronized CallEvent[] list() {
        forProcess();
        List<CallEvent> live = new ArrayList<>();
        for (CallRecord record : sCalls) {
            if (!record.state.isTerminal()) {
                live.add(0, record.event);
            }
        }
        return live.toArray(new CallEvent[0]);
    }

    /** Removes the ended ones of the calls from the history. */
    static synchronized void delete(CallEvent[] events) {
        forProcess();
        Set<CallEvent> wanted = new HashSet<>(Arrays.asList(events));
        List<CallEvent> deleted = new ArrayList<>();
        sCalls.removeIf(record -> {
            boolean gone = record.state.isTerminal() && wanted.contains(record.event);
            if (gone) {
                deleted.add(record.event);
            }
            return gone;
        });
        historyChanged(false, deleted.toArray(new CallEvent[0]));
    }

    /** The core recorded the call (as its recording rules say); a protected recording is kept. */
    public static void record(CallEvent event, boolean recordingProtected) {
        CallRecord record = find(event);
        setHistoryAttributes(record.event, record.event.isMissed(), true, recordingProtected);
        historyChanged(false, record.event);
    }

    /** Makes the account a Broadsoft one, whose server keeps a call log of its own. */
    public static void startBroadsoftServer() {
        forProcess();
        sBroadsoftLog = new ArrayList<>();
    }

    /** The network side: the Broadsoft server logs a call the account had (on another device, say). */
    public static synchronized void logOnBroadsoftServer(String accountId, String uri, String displayName,
                                                         boolean incoming, boolean answered) {
        CallRecord record = create(accountId, new RemoteUser(uri, displayName), incoming);
        record.state = Call.State.Terminated;
        setHistoryAttributes(record.event, incoming && !answered, false, false);
        sBroadsoftLog.add(record);
    }

    static boolean isBroadsoft() {
        forProcess();
        return sBroadsoftLog != null;
    }

    /** Asks the server for its call log, which joins the history when the answer comes. */
    static void fetchBroadsoftLog() {
        if (!isBroadsoft()) {
            return;
        }
        handler().postDelayed(() -> {
            synchronized (SipEngine.class) {
                List<CallRecord> fetched = new ArrayList<>(sBroadsoftLog);
                sBroadsoftLog.clear();
                Collections.reverse(fetched);
                sCalls.addAll(0, fetched);
                sCalls.sort(Comparator.comparingLong((CallRecord record) -> record.event.getTimestamp()).reversed());
            }
            historyChanged(true);
        }, SETUP_MS);
    }

    static synchronized CallEvent[] history() {
        forProcess();
        List<CallEvent> all = new ArrayList<>();
        for (CallRecord record : sCalls) {
            all.add(record.event);
        }
        return all.toArray(new CallEvent[0]);
    }

    /** Tells the core's parts, then the Java side, as the core does through its @JNI method. */
    private static void setState(CallRecord record, Call.State state) {
        record.state = state;
        ShadowInstance.log("Call %d %s %s: %s", record.event.getEventId(), record.incoming ? "from" : "to",
                record.event.getRemoteUser().uri, state);
        for (Part part : new ArrayList<>(sParts)) {
            part.onCallState(record.event, state, record.incoming);
        }
        try {
            Method method = Instance.Calls.class.getDeclaredMethod("onCallStateChanged", CallEvent.class, Call.State.class);
            method.setAccessible(true);
            method.invoke(null, record.event, state);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Configures a remote contact source in the client (the account's settings). */
    public static synchronized void configureContactSource(ContactSource source) {
        forProcess();
        sSources.add(source);
    }

    static synchronized ContactSource[] contactSources() {
        forProcess();
        return sSources.toArray(new ContactSource[0]);
    }

    public static synchronized LoginState loginState(ContactSource source) {
        forProcess();
        return sLoggedIn.contains(source) ? LoginState.LoggedIn : LoginState.LoggedOut;
    }

    /** Logs in to a configured source; the phone's own contacts need no login. */
    public static synchronized void logIn(ContactSource source) {
        forProcess();
        if (sSources.contains(source) && !"contacts".equals(source.value)) {
            sLoggedIn.add(source);
        }
    }

    public static synchronized void logOut(ContactSource source) {
        forProcess();
        sLoggedIn.remove(source);
    }

    /** The network reports a contact's busy lamp (a presence notification of the source). */
    public static synchronized void notifyBlf(String sourceId, String contactId, BusyLampField.State state) {
        forProcess();
        sBlf.put(Arrays.asList(sourceId, contactId), state);
    }

    public static synchronized BusyLampField blf(String sourceId, String contactId) {
        forProcess();
        BusyLampField.State state = sBlf.get(Arrays.asList(sourceId, contactId));
        return new BusyLampField(state != null ? state : BusyLampField.State.Unknown);
    }
}
