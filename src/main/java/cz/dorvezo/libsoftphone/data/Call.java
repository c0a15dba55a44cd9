package cz.dorvezo.libsoftphone.data;

public class Call {
    public enum State {
        Trying, Ringing, Established, IncomingTrying, IncomingRinging, IncomingIgnored, Error, Busy,
        Unauthorized, Terminated;

        /**
         * Only Terminated is terminal; Error, Busy and Unauthorized do not count as ended here.
         */
        public boolean isTerminal() {
            return this == Terminated;
        }
    }

    /**
     * Each value describes one side; HoldStates pairs the two sides.
     */
    public enum HoldState {
        None, Held
    }

    /**
     * Whether this side, the other side or both hold the call.
     */
    public static class HoldStates {
        public final HoldState local;
        public final HoldState remote;

        public HoldStates(HoldState local, HoldState remote) {
            this.local = local;
            this.remote = remote;
        }
    }

    /**
     * Whether video can be sent and received in a call.
     */
    public static class VideoAvailability {
        public final boolean incoming;
        public final boolean outgoing;

        public VideoAvailability(boolean incoming, boolean outgoing) {
            this.incoming = incoming;
            this.outgoing = outgoing;
        }
    }
}
