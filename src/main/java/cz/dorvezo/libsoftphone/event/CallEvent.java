package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.ali.JNI;

/**
 * A call as the core keeps it in its event history; built by the core.
 */
public class CallEvent {
    /**
     * The event's identity: equals and hashCode use only this id.
     */
    private final long mEventId;
    private final String mAccountId;
    private final RemoteUser mRemoteUser;
    /**
     * These history fields stay 0 and false until setHistoryAttributes is called.
     */
    private long mTimestamp;
    private boolean mIncoming;
    private boolean mMissed;
    private boolean mRecorded;
    private boolean mRecordingProtected;

    @JNI
    public CallEvent(long eventId, String accountId, RemoteUser remoteUser) {
        mEventId = eventId;
        mAccountId = accountId;
        mRemoteUser = remoteUser;
    }

    public long getEventId() {
        return mEventId;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public int getRemoteUserCount() {
        // An event has at most one remote user; a null user counts as none.
        return mRemoteUser == null ? 0 : 1;
    }

    public RemoteUser getRemoteUser() {
        return mRemoteUser;
    }

    /**
     * What the core records of the call in its history, set as the call goes on: when it began,
     * its direction, whether it was an incoming call that ended unanswered, and its recording.
     */
    @JNI
    public void setHistoryAttributes(long timestamp, boolean incoming, boolean missed, boolean recorded,
                                     boolean recordingProtected) {
        mTimestamp = timestamp;
        mIncoming = incoming;
        mMissed = missed;
        mRecorded = recorded;
        mRecordingProtected = recordingProtected;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean isIncoming() {
        return mIncoming;
    }

    public boolean isMissed() {
        return mMissed;
    }

    public boolean isRecorded() {
        return mRecorded;
    }

    /** A protected recording is kept unless the user deletes it on purpose. */
    public boolean isRecordingProtected() {
        return mRecordingProtected;
    }

    @Override
    public boolean equals(Object o) {
        // Two objects for the same history event are equal even when their history attributes
        // differ.
        return o instanceof CallEvent && ((CallEvent) o).mEventId == mEventId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEventId);
    }
}
