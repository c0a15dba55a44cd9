/*
 * Exercises the elevation that keeps the app in the foreground during calls. When a call starts,
 * ElevationStateManager goes from Initialized to Running and ElevationService is bound through
 * SDKForegroundServiceRepository. A foreground notification is posted on a silent channel, and
 * heartbeats are counted at three in three seconds. After the last call ends, the state stays
 * Running for between one and two seconds, then returns to Initialized, unbinds and removes the
 * notification. The tests also cover four more cases: a new call inside that stop delay, a start
 * refused while the process is cached, the same start retried once the app comes forward, and a
 * start while the service is still bound.
 */
package cz.dorvezo.libsoftphone.internal.service.elevator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.Elevation;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.notification.channel.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ElevationTest {
    private static final ElevationStateManager.State RUNNING = ElevationStateManager.State.Running;
    private static final ElevationStateManager.State INITIALIZED = ElevationStateManager.State.Initialized;

    /**
     * All timing goes through the main looper's clock: idle(ms) both advances time and runs
     * whatever falls due, which is how the stop delay and the heartbeats are measured.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static ElevationStateManager.State state() {
        return ElevationStateManager.getInstance().getState();
    }

    private static Notification foregroundNotification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(SDKForegroundServiceRepository.NOTIFICATION_ID);
    }

    /**
     * Installs a single running-process entry for this pid with the given importance, which makes
     * the app look cached or in the foreground to the code that decides whether a foreground start
     * is allowed.
     */
    private static void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void callKeepsTheAppInTheForegroundUntilItEnds() throws Exception {
        AppRunner.startLauncher();
        CallEvent call = Instance.Calls.place("sip", "sip:alice@127.0.0.1");
        idle(0);
        assertEquals(RUNNING, state());
        assertTrue(SDKForegroundServiceRepository.getInstance().isBound(ElevationService.class));
        Notification notification = foregroundNotification();
        assertEquals(SDKForegroundServiceRepository.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertNotNull(notification.getSmallIcon());
        idle(3000);
        // Three seconds of idling after the start give exactly three heartbeats.
        assertEquals(3, Elevation.heartbeats());

        Instance.Calls.hangup(call);
        // One second after hangup the state is still Running, and by two seconds it is back to
        // Initialized, so the stop delay ends somewhere in between.
        idle(1000);
        assertEquals(RUNNING, state());
        idle(1000);
        assertEquals(INITIALIZED, state());
        assertFalse(SDKForegroundServiceRepository.getInstance().isAnyServiceBound());
        assertNull(foregroundNotification());
        int heartbeats = Elevation.heartbeats();
        idle(3000);
        // Once stopped, further idling adds no heartbeats.
        assertEquals(heartbeats, Elevation.heartbeats());
    }

    @Test
    public void notificationChannelIsSilentAndKeptByTheAppsChannels() throws Exception {
        AppRunner.startLauncher();
        SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", "Bob");
        idle(0);
        NotificationChannel channel = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(SDKForegroundServiceRepository.NOTIFICATION_CHANNEL_ID);
        assertEquals("Background service", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        // Low importance and no sound together keep the channel silent.
        assertNull(channel.getSound());

        // The app's channels are synced again while the service runs in the foreground.
        Application.getService(ChannelManager.class).sync();
        // The service's channel must still exist after the app's channels have been synced.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel(SDKForegroundServiceRepository.NOTIFICATION_CHANNEL_ID));
    }

    @Test
    public void aCallWithinTheStopTimeoutKeepsTheElevationAndAStopWhileStartingWaitsForTheBind() throws Exception {
        AppRunner.startLauncher();
        Instance.Calls.hangup(Instance.Calls.place("sip", "sip:alice@127.0.0.1"));
        idle(0);
        assertEquals(RUNNING, state());
        // The second call starts one second after the first hangup, inside the stop delay; three
        // seconds later the state is still Running and the notification is still shown.
        idle(1000);
        CallEvent second = Instance.Calls.place("sip", "sip:carol@127.0.0.1");
        idle(3000);
        assertEquals(RUNNING, state());
        assertNotNull(foregroundNotification());

        Instance.Calls.hangup(second);
        // Hanging up the second call runs the normal delay and returns to Initialized within two
        // seconds.
        idle(2000);
        assertEquals(INITIALIZED, state());
    }

    @Test
    public void aCallPlacedAgainWhileStartingKeepsTheElevation() throws Exception {
        AppRunner.startLauncher();
        Instance.Calls.hangup(Instance.Calls.place("sip", "sip:alice@127.0.0.1"));
        // Here the second call comes with no idling after the first hangup, while the start is
        // still in progress; after three seconds the state must be Running.
        Instance.Calls.place("sip", "sip:carol@127.0.0.1");
        idle(3000);
        assertEquals(RUNNING, state());
    }

    @Test
    public void fromTheBackgroundOnlyAnIncomingCallOrAnExemptAppStartsAndAFailedStartIsRetriedWhenActive() throws Exception {
        // With cached importance the app counts as in the background, so an outgoing call neither
        // starts the elevation nor posts a notification.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        CallEvent placed = Instance.Calls.place("sip", "sip:alice@127.0.0.1");
        idle(0);
        assertEquals(INITIALIZED, state());
        assertNull(foregroundNotification());

        // The user opens the app: the failed start is retried.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Bringing the app forward and idling makes the earlier failed start run again without a
        // new call.
        AppRunner.startLauncher();
        idle(0);
        assertEquals(RUNNING, state());
        Instance.Calls.hangup(placed);
        idle(2000);
        assertEquals(INITIALIZED, state());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Even while cached, an incoming call starts the elevation.
        CallEvent incoming = SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", "Bob");
        idle(0);
        assertEquals(RUNNING, state());
        Instance.Calls.hangup(incoming);
        idle(2000);

        Context context = RuntimeEnvironment.getApplication();
        // The importance is still cached here; the battery-optimisation exemption is what lets
        // this outgoing call start the elevation.
        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        Instance.Calls.place("sip", "sip:carol@127.0.0.1");
        idle(0);
        assertEquals(RUNNING, state());
    }

    @Test
    public void startWhileTheServiceIsStillBoundCompletes() throws Exception {
        AppRunner.startLauncher();
        SDKForegroundServiceRepository repository = SDKForegroundServiceRepository.getInstance();
        Intent intent = new Intent(AndroidUtil.getApplicationContext(), ElevationService.class);
        // The service is created and bound by hand before the manager exists, so start meets a
        // service that is already bound and must still return true and reach Running.
        Robolectric.buildService(ElevationService.class, intent).create().get().onBind(intent);
        // This is a separate manager built from the shared handler, repository and lifecycle
        // tracker, so its state does not come from the singleton the other tests read.
        ElevationStateManager manager = new ElevationStateManager(AndroidUtil.handler,
                new ForegroundServiceAdapter(AndroidUtil.getApplicationContext(), repository), LifecycleTracker.getInstance());

        assertTrue(manager.start());
        assertEquals(RUNNING, manager.getState());
    }
}
