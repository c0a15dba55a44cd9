package cz.dorvezo.app;

import android.graphics.Typeface;
import android.provider.Settings;
import android.widget.BaseAdapter;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.notification.channel.ChannelIntent;
import cz.dorvezo.softphone.notification.channel.ChannelManager;
import cz.dorvezo.softphone.notification.channel.impl.SoftphoneChannelFactory;
import cz.dorvezo.softphone.util.RecordingPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's Application: sets up the process-wide context and holds the app's services, looked
 * up by class.
 */
public class Application extends android.app.Application {
    private static Application sInstance;
    /**
     * Filled once in onCreate. getService returns null for a class that was never put.
     */
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    /**
     * Adapters that hold cached rows; an adapter leaves the set when its view goes away.
     */
    public static final Set<BaseAdapter> onFlushCache = new CopyOnWriteArraySet<>();

    public static Application instance() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls) {
        // The unchecked cast holds because each service is put under its own class.
        return (T) sServices.get(cls);
    }

    /** The typeface of the app's texts and dialogs. */
    public Typeface getDefaultFont() {
        return Typeface.DEFAULT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the constructors below can already reach instance().
        sInstance = this;
        // Must come before anything that reads the context through AndroidUtil, including
        // GuiContext's settings.
        AndroidUtil.setContext(this);
        new SoftphoneGuiContext();
        sServices.put(GuiCallHandler.class, new GuiCallHandler());
        sServices.put(RecordingPlayer.class, new RecordingPlayer());
        sServices.put(ChannelManager.class, createChannels(this));
    }

    /**
     * The app's notification channels, brought in step with the system's.
     */
    private static ChannelManager createChannels(android.content.Context context) {
        ChannelManager channels = new ChannelManager(context);
        // The message channel plays the system's default notification sound.
        channels.updateChannel(ChannelIntent.MESSAGE, SoftphoneChannelFactory.message(Settings.System.DEFAULT_NOTIFICATION_URI));
        channels.updateChannel(ChannelIntent.MESSAGE_SILENT, SoftphoneChannelFactory.silentMessage());
        channels.updateChannel(ChannelIntent.INFO, SoftphoneChannelFactory.info());
        channels.updateChannel(ChannelIntent.CALL_INCOMING, SoftphoneChannelFactory.callIncoming());
        channels.updateChannel(ChannelIntent.CALL_IN_PROGRESS, SoftphoneChannelFactory.callInProgress());
        channels.updateChannel(ChannelIntent.CALL_MISSED, SoftphoneChannelFactory.callMissed());
        channels.updateChannel(ChannelIntent.CALL_PUSH, SoftphoneChannelFactory.callPush());
        channels.updateChannel(ChannelIntent.VOICEMAIL, SoftphoneChannelFactory.voiceMail());
        // The SDK's foreground service channel (SDKForegroundServiceRepository.NOTIFICATION_CHANNEL_ID,
        // its Log tag) must survive sync(): deleting a channel in use by a foreground service throws.
        channels.addPersistentChannel(SDKForegroundServiceRepository.NOTIFICATION_CHANNEL_ID);
        // Runs last, once every channel and the persistent one are registered, so sync works from
        // the complete set.
        channels.sync();
        return channels;
    }
}
