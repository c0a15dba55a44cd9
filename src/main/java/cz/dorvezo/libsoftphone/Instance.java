package cz.dorvezo.libsoftphone;

import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Java face of the native core (the SIP engine).
 */
public class Instance {
    /** The name and version of the native library; set by the native core when it loads. */
    public static String library;

    static {
        // Qualified because the nested class System hides java.lang.System here. Runs on the first
        // use of Instance; if the library is missing, it throws UnsatisfiedLinkError.
        java.lang.System.loadLibrary("softphone");
    }

    public static class System {
        /** The identifier of this installation of the engine. */
        public static native String getUniqueId();
    }

    public static class Log {
        /** The lines the engine has logged since it started or was last cleared. */
        public static native String get();

        public static native void clear();
    }

    public static class Calls {
        /**
         * Heard on the main thread, in the order the core reported the changes.
         */
        public interface Observer {
            void onCallStateChanged(CallEvent call, Call.State state);
        }

        /**
         * Copy-on-write, so observers may add or remove themselves during a notification and from
         * any thread. An observer added twice is called twice, and remove drops only one of its
         * entries.
         */
        private static final List<Observer> sObservers = new CopyOnWriteArrayList<>();

        public static void addObserver(Observer observer) {
            sObservers.add(observer);
        }

        public static void removeObserver(Observer observer) {
            sObservers.remove(observer);
        }

        /**
         * The core reports every state change of a call here; observers hear it on the main
         * thread.
         */
        @JNI
        static void onCallStateChanged(CallEvent call, Call.State state) {
            // Posting keeps the core's thread from waiting on observers. The list is read only
            // when the post runs, so an observer removed in between is skipped.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Observer observer : sObservers) {
                    observer.onCallStateChanged(call, state);
                }
            });
        }

        /** Places a call to the uri from the account and returns it. */
        public static native CallEvent place(String accountId, String uri);

        public static native void answer(CallEvent call);

        public static native void reject(CallEvent call);

        /** Silences the ringing; the call can still be answered or rejected. */
        public static native void ignore(CallEvent call);

        public static native void hangup(CallEvent call);

        public static native void setHeld(CallEvent call, boolean held);

        public static native void setMuted(boolean muted);

        public static native boolean isMuted();

        public static native Call.State getState(CallEvent call);

        /** The calls that have not ended, oldest first. */
        public static native CallEvent[] list();

        /** Every call the core has handled, ended ones included, newest first. */
        public static native CallEvent[] getHistory();

        public static native int getNonTerminalCount();

        public static native Call.HoldStates isHeld(CallEvent call);

        public static native Call.VideoAvailability isVideoAvailable(CallEvent call);

        public static native boolean offersIncomingVideo(CallEvent call);

        /** Sends the digits to the call as DTMF. */
        public static native void sendDtmf(CallEvent call, String digits);

        public static native void setRecording(CallEvent call, boolean recording);

        public static native boolean isRecording(CallEvent call);

        /** Redirects a ringing call, or transfers an established one, to the uri; the call ends. */
        public static native void transfer(CallEvent call, String uri);

        /** Transfers the call to the peer of the consultation call; both end. */
        public static native void transferAttended(CallEvent call, CallEvent consultation);

        public static class Conferences {
            /** The calls of the conference the call belongs to. */
            public static native CallEvent[] getCalls(CallEvent call);

            /** Joins the call with the other live calls into one conference. */
            public static native void join(CallEvent call);
        }
    }

    /**
     * The core's event history (its calls: {@link Calls#getHistory()}) and the changes to it.
     */
    public static class History {
        public interface Observer {
            void onHistoryChanged(ChangedEvents events, ChangedStreams streams);
        }

        /**
         * Copy-on-write, so observers may add or remove themselves during a notification and from
         * any thread.
         */
        private static final List<Observer> sObservers = new CopyOnWriteArrayList<>();

        public static void addObserver(Observer observer) {
            sObservers.add(observer);
        }

        public static void removeObserver(Observer observer) {
            sObservers.remove(observer);
        }

        /** The core reports every change of its history here; observers hear it on the main thread. */
        @JNI
        static void onHistoryChanged(ChangedEvents events, ChangedStreams streams) {
            // Delivered on the main thread in posting order, to the observers registered when the
            // post runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Observer observer : sObservers) {
                    observer.onHistoryChanged(events, streams);
                }
            });
        }

        /** Removes ended calls from the history; calls still going on stay. */
        public static native void delete(CallEvent[] events);

        /** Whether the account's call log is kept on its Broadsoft server. */
        public static native boolean isBroadsoft();

        /** Has the core fetch the call log from the Broadsoft server; the history then changes. */
        public static native void fetchBroadsoftLog();
    }

    /** The calls' audio. */
    public static class Audio {
        /** Where the calls' audio goes now. */
        public static native AudioRoute getRoute();

        /** Moves the calls' audio to the route the user chose; Unselected lets the core choose. */
        public static native void setRoute(AudioRoute route);
    }

    public static class Contacts {
        /** The contact sources configured in the client. */
        public static native ContactSource[] getSources();

        /** The contact (its name and photos) or null when the core knows no such contact. */
        public static native Json.Dict get(ContactId contactId);
    }

    public static class Registration {
        public static native boolean readyForVideo(String accountId);
    }
}
