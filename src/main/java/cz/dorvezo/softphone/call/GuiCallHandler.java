package cz.dorvezo.softphone.call;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Application;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.notification.channel.ChannelIntent;
import cz.dorvezo.softphone.notification.channel.ChannelManager;

/**
 * The GUI's side of the calls: opens the call screen when a call rings or is placed, and tells of
 * missed calls.
 */
public class GuiCallHandler implements Instance.Calls.Observer {
    /**
     * This tag with id 0 is the single missed-call notification. Notifying and cancelling must use
     * the same pair.
     */
    private static final String MISSED_CALL_TAG = "missed_call";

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

    private RedirectStateHolder mRedirectState;

    public GuiCallHandler() {
        Instance.Calls.addObserver(this);
    }

    /**
     * Null: no call is being transferred.
     */
    public RedirectStateHolder getRedirectState() {
        return mRedirectState;
    }

    public void setRedirectState(RedirectStateHolder redirectState) {
        mRedirectState = redirectState;
    }

    public void cancelMissedCallNotification() {
        AndroidUtil.getContext().getSystemService(NotificationManager.class).cancel(MISSED_CALL_TAG, 0);
    }

    /**
     * Counts the missed call among those not yet seen in the history and shows one notification
     * for them all, on the missed calls channel.
     */
    private void notifyMissedCall(CallEvent call) {
        SoftphoneGuiContext.IntSetting missedCount = SoftphoneGuiContext.instance().missedCount;
        // The count is stored before the picture loads, and setNumber reads it when the
        // notification is finally built.
        missedCount.set(missedCount.get() + 1);
        Context context = AndroidUtil.getContext();
        RemoteUser caller = call.getRemoteUser();
        // Posted when the avatar loader calls back, with the same tag and id each time, so a later
        // missed call replaces the earlier notice. The caller's name falls back to the uri.
        String channelId = Application.getService(ChannelManager.class).getChannelIdFor(ChannelIntent.CALL_MISSED);
        // The caller's contact photo, when it has one, is the notification's picture.
        new ImageLoader(Glide.with(context)).loadNotificationAvatar(caller.toStreamParty(), false, avatar ->
                context.getSystemService(NotificationManager.class).notify(MISSED_CALL_TAG, 0,
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(avatar)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.incoming_call_missed,
                                java.util.Objects.toString(caller.toStreamParty().displayName, caller.uri)))
                        .setNumber(missedCount.get())
                        .setAutoCancel(true)
                        .build()));
    }

    @Override
    public void onCallStateChanged(CallEvent call, Call.State state) {
        // Trying is a placed call. NEW_TASK is required to start an activity from a context that
        // is not an activity. SINGLE_TOP sends the intent to an open call screen's onNewIntent.
        if (state == Call.State.IncomingRinging || state == Call.State.Trying) {
            Context context = AndroidUtil.getContext();
            context.startActivity(new Intent(context, CallActivity.class)
                    .putExtra(CallActivity.EXTRA_EVENT_ID, call.getEventId())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Any call reaching a terminal state clears it, not only a call in the transfer.
        if (state.isTerminal()) {
            mRedirectState = null; // the transfer is over, or the consultation call ended
        }
        if (state.isTerminal() && call.isMissed()) {
            notifyMissedCall(call);
        }
    }
}
