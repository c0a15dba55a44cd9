package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.ali.JNI;

/**
 * A call as the core keeps it in its event history; built by the core.
 */
public class CallEvent {
    private final long mEventId;
    private final String mAccountId;
    private final RemoteUser mRemoteUser;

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
        return mRemoteUser == null ? 0 : 1;
    }

    public RemoteUser getRemoteUser() {
        return mRemoteUser;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CallEvent && ((CallEvent) o).mEventId == mEventId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEventId);
    }
}
