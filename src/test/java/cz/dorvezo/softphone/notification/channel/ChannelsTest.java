/*
 * Checks ChannelManager against the system NotificationManager as Robolectric holds it. After app
 * start there is exactly one channel per ChannelIntent, and a second onCreate leaves them
 * untouched. A manager built directly shows how sync treats channels: ones it does not know are
 * deleted, ids marked persistent survive, and a channel whose settings change comes back under a
 * new id with the old one deleted.
 */
package cz.dorvezo.softphone.notification.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import cz.dorvezo.app.Application;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.notification.channel.impl.SoftphoneChannelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private final NotificationManager manager =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private Set<String> channelIds() {
        return manager.getNotificationChannels().stream().map(NotificationChannel::getId).collect(Collectors.toSet());
    }

    @Test
    public void channelsExistAfterStartAndSecondStartKeepsThem() throws Exception {
        AppRunner.startLauncher();
        ChannelManager channels = Application.getService(ChannelManager.class);
        NotificationChannel missed = manager.getNotificationChannel(channels.getChannelIdFor(ChannelIntent.CALL_MISSED));
        assertEquals("Missed calls", missed.getName().toString());
        // There is one channel per intent and no others.
        assertEquals(ChannelIntent.values().length, channelIds().size());
        Set<String> before = channelIds();

        // Runs app start-up again; equal ids and no deletions mean unchanged channels are not
        // recreated.
        Application.instance().onCreate();
        assertEquals(before, channelIds());
        before.forEach(id -> assertFalse(shadowOf(manager).isChannelDeleted(id)));
    }

    @Test
    public void syncDeletesStaleChannelsKeepsPersistentOnesAndRenewsChangedOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // Neither of these channels is known to the fresh manager; only the second is then marked
        // persistent.
        manager.createNotificationChannel(new NotificationChannel("stale", "Old", NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("SDKForegroundServiceRepository", "SDK", NotificationManager.IMPORTANCE_LOW));
        ChannelManager channels = new ChannelManager(context);
        channels.addPersistentChannel("SDKForegroundServiceRepository");
        // Settings go in per intent, and sync applies them to the system.
        channels.updateChannel(ChannelIntent.INFO, SoftphoneChannelFactory.info());
        channels.sync();
        String oldId = channels.getChannelIdFor(ChannelIntent.INFO);
        assertTrue(shadowOf(manager).isChannelDeleted("stale"));
        assertNotNull(manager.getNotificationChannel("SDKForegroundServiceRepository"));

        ChannelInfo louder = SoftphoneChannelFactory.info();
        // Raising the importance is a change of settings, so the next sync gives INFO a new id,
        // deletes the old channel and creates the new one at HIGH.
        louder.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channels.updateChannel(ChannelIntent.INFO, louder);
        channels.sync();
        String newId = channels.getChannelIdFor(ChannelIntent.INFO);
        assertNotEquals(oldId, newId);
        assertTrue(shadowOf(manager).isChannelDeleted(oldId));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(newId).getImportance());
        // VOICEMAIL was never given settings in this manager, so it has no channel and its id is
        // empty rather than null.
        assertEquals("", channels.getChannelIdFor(ChannelIntent.VOICEMAIL));
    }
}
