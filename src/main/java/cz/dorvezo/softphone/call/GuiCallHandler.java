package cz.dorvezo.softphone.call;

import android.content.Context;
import android.content.Intent;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * The GUI's side of the calls: opens the call screen when a call rings or is placed.
 */
public class GuiCallHandler implements Instance.Calls.Observer {
    /**
     * A transfer in progress: the call being redirected and how.
     */
    public static class RedirectStateHolder {
        private final int mRedirectMode;
        private final CallEvent mRedirectEvent;

        public RedirectStateHolder(int redirectMode, CallEvent redirectEvent) {
            mRedirectMode = redirectMode;
            mRedirectEvent = redirectEvent;
        }

        public int getRedirectMode() {
            return mRedirectMode;
        }

        public CallEvent getRedirectEvent() {
            return mRedirectEvent;
        }
    }

    public GuiCallHandler() {
        Instance.Calls.addObserver(this);
    }

    /**
     * Null: no call is being transferred (the app has no transfer screen).
     */
    public RedirectStateHolder getRedirectState() {
        return null;
    }

    public void cancelMissedCallNotification() {
    }

    @Override
    public void onCallStateChanged(CallEvent call, Call.State state) {
        if (state == Call.State.IncomingRinging || state == Call.State.Trying) {
            Context context = AndroidUtil.getContext();
            context.startActivity(new Intent(context, CallActivity.class)
                    .putExtra(CallActivity.EXTRA_EVENT_ID, call.getEventId())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }
}
