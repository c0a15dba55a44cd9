/*
 * Runs calls through the app under Robolectric and checks the audio side. The checks cover
 * vibration while ringing, audio focus, audio mode, the communication device or speakerphone, and
 * route changes from the call screen. They also cover a plugged headset, the Bluetooth receiver
 * and calls going through the telecom ConnectionService. incomingCall opens the CallActivity the
 * app starts for a ringing call, and click drives its buttons and then idles the main looper. Two
 * tests set SDK_INT to 30 to reach the pre-API-31 paths and put the old value back in finally.
 */
package cz.dorvezo.softphone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.TelecomManager;
import android.widget.Button;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.SipEngine;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.voiceunit.AudioRouteManager;
import cz.dorvezo.libsoftphone.telecom.ConnectionService;
import cz.dorvezo.runner.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallAudioTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AudioManager audio() {
        return app().getSystemService(AudioManager.class);
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A peer calls in; the call screen that opens. */
    private static CallActivity incomingCall() throws Exception {
        // The app starts the call screen itself; the intent it started is read back and the
        // activity is built from it, since Robolectric does not launch started activities.
        SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", "Bob");
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    private static void click(CallActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Each click is followed by 300 ms of main-looper time before anything is checked.
        idle(300);
    }

    private static String text(CallActivity screen, int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    private static Integer communicationDevice() {
        AudioDeviceInfo device = audio().getCommunicationDevice();
        // Null means no communication device is set, which is the expected state after hangup.
        return device == null ? null : device.getType();
    }

    @Test
    public void incomingCallVibratesUntilAnswered() throws Exception {
        AppRunner.startLauncher();
        // Vibrate mode is set before the call rings, so ringing vibrates; answering must stop it.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        CallActivity screen = incomingCall();
        assertTrue(vibrating());
        click(screen, R.id.call_answer);
        assertFalse(vibrating());
    }

    @Test
    public void ringerModeAndDoNotDisturbDecideTheVibration() throws Exception {
        AppRunner.startLauncher();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Silent mode does not vibrate even with the setting on. Normal mode vibrates only when
        // vibrate_when_ringing is 1. Vibrate mode under a priority filter vibrates only when calls
        // from any sender are let through.
        Object[][] cases = {
                // ringer mode, vibrate_when_ringing, DND filter, calls from anyone let through, vibrates
                {AudioManager.RINGER_MODE_SILENT, 1, NotificationManager.INTERRUPTION_FILTER_ALL, false, false},
                {AudioManager.RINGER_MODE_NORMAL, 0, NotificationManager.INTERRUPTION_FILTER_ALL, false, false},
                {AudioManager.RINGER_MODE_NORMAL, 1, NotificationManager.INTERRUPTION_FILTER_ALL, false, true},
                {AudioManager.RINGER_MODE_VIBRATE, 0, NotificationManager.INTERRUPTION_FILTER_PRIORITY, false, false},
                {AudioManager.RINGER_MODE_VIBRATE, 0, NotificationManager.INTERRUPTION_FILTER_PRIORITY, true, true},
        };
        for (Object[] c : cases) {
            audio().setRingerMode((int) c[0]);
            Settings.System.putInt(app().getContentResolver(), "vibrate_when_ringing", (int) c[1]);
            notifications.setInterruptionFilter((int) c[2]);
            // Calls are a priority category, and the row picks whether any sender or only starred
            // senders get through.
            notifications.setNotificationPolicy(new NotificationManager.Policy(
                    NotificationManager.Policy.PRIORITY_CATEGORY_CALLS,
                    (boolean) c[3] ? NotificationManager.Policy.PRIORITY_SENDERS_ANY : NotificationManager.Policy.PRIORITY_SENDERS_STARRED, 0));
            CallEvent call = SipEngine.receiveCall("sip", "sip:carol@127.0.0.1", null);
            assertEquals(java.util.Arrays.toString(c), c[4], vibrating());
            // Each call is rejected before the next row, which keeps the rows independent and
            // checks that vibration stops.
            Instance.Calls.reject(call);
            assertFalse(vibrating());
        }
    }

    @Test
    public void audioFocusIsHeldDuringTheCallAndReleasedAfter() throws Exception {
        AppRunner.startLauncher();
        CallActivity screen = incomingCall();
        click(screen, R.id.call_answer);
        // The focus request made on answer must be for voice communication and must stay held
        // until hangup, when that same request object is abandoned.
        AudioFocusRequest focus = shadowOf(audio()).getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, focus.getAudioAttributes().getUsage());
        assertNotSame(focus, shadowOf(audio()).getLastAbandonedAudioFocusRequest());
        click(screen, R.id.call_hangup);
        assertSame(focus, shadowOf(audio()).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void lostFocusPausesTheCallAudioUntilItComesBack() throws Exception {
        AppRunner.startLauncher();
        CallActivity screen = incomingCall();
        click(screen, R.id.call_answer);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio()).getLastAudioFocusRequest().listener;
        // A duckable transient loss keeps communication mode, a plain transient loss drops to
        // MODE_NORMAL, and gaining focus again restores communication mode.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        idle(300);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(300);
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(300);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
    }

    @Test
    public void audioModeIsCommunicationDuringTheCallAndNormalAfter() throws Exception {
        AppRunner.startLauncher();
        CallActivity screen = incomingCall();
        // Ringing alone leaves the mode normal; answering switches to communication with the
        // earpiece as the device, and hangup clears both.
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        click(screen, R.id.call_answer);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
        assertEquals((Integer) AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, communicationDevice());
        click(screen, R.id.call_hangup);
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        assertNull(communicationDevice());
    }

    @Test
    public void aModeThatCanNotBeSwitchedIsForcedOnceThenTheFocusIsGivenBack() throws Exception {
        AppRunner.startLauncher();
        CallActivity screen = incomingCall();
        // With the mode locked the switch to communication cannot take effect; the focus taken on
        // answer is still held two seconds in and has been abandoned by four seconds.
        shadowOf(audio()).lockMode(true);
        click(screen, R.id.call_answer);
        AudioFocusRequest focus = shadowOf(audio()).getLastAudioFocusRequest().audioFocusRequest;
        idle(2000);
        assertNotSame(focus, shadowOf(audio()).getLastAbandonedAudioFocusRequest());
        idle(2000);
        assertSame(focus, shadowOf(audio()).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void speakerControlMovesTheRouteToTheSpeakerAndBack() throws Exception {
        AppRunner.startLauncher();
        CallActivity screen = incomingCall();
        click(screen, R.id.call_answer);
        // Each click toggles the route, and the button text names the route the next click will
        // pick, so it reads "Earpiece" while the speaker is in use.
        click(screen, R.id.call_speaker);
        assertEquals((Integer) AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, communicationDevice());
        assertEquals("Earpiece", text(screen, R.id.call_speaker));
        click(screen, R.id.call_speaker);
        assertEquals((Integer) AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, communicationDevice());
        assertEquals("Speaker", text(screen, R.id.call_speaker));
    }

    @Test
    public void aPluggedHeadsetTakesTheCall() throws Exception {
        AppRunner.startLauncher();
        CallActivity screen = incomingCall();
        click(screen, R.id.call_answer);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // The headset is first made available as a communication device and then connected as an
        // output, and within 300 ms the call must be using it.
        shadowOf(audio()).addAvailableCommunicationDevice(headset, false);
        shadowOf(audio()).addOutputDevice(headset, true);
        idle(300);
        assertEquals((Integer) AudioDeviceInfo.TYPE_WIRED_HEADSET, communicationDevice());
    }

    @Test
    public void beforeApi31TheSpeakerphoneIsSwitched() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT at 30 the speaker is switched with the speakerphone flag, and no
        // communication device is set.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            AppRunner.startLauncher();
            CallActivity screen = incomingCall();
            click(screen, R.id.call_answer);
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
            click(screen, R.id.call_speaker);
            assertTrue(audio().isSpeakerphoneOn());
            assertNull(communicationDevice());
            click(screen, R.id.call_speaker);
            assertFalse(audio().isSpeakerphoneOn());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aDeinitializedRouteManagerHearsNoDevices() throws Exception {
        AppRunner.startLauncher();
        int[] changes = {0};
        // The anonymous subclass initialises and deinitialises in its instance initialiser, then
        // only counts route-change callbacks.
        new AudioRouteManager() {
            {
                initialize(false);
                deinitialize();
            }

            @Override
            public void onAvailableRoutesChanged() {
                changes[0]++;
            }
        };
        idle(300);
        // Any change reported during setup is cleared, so only a device added after deinitialize
        // would count, and none may arrive.
        changes[0] = 0;
        shadowOf(audio()).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        idle(300);
        assertEquals(0, changes[0]);
    }

    @Test
    public void beforeApi31ARouteSetAsTheLastCallEndsLeavesNoBluetoothReceiver() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            AppRunner.startLauncher();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // The call is rejected first, so the route is set when no call is left; with Bluetooth
            // enabled on API 30 no receiver for SCO audio state updates may remain registered.
            Instance.Calls.reject(SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", "Bob"));
            Instance.Audio.setRoute(AudioRoute.Speaker);
            idle(300);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                    .noneMatch(r -> r.intentFilter.hasAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void withCallIntegrationTheCoreCallsGoThroughTheConnectionService() throws Exception {
        AppRunner.startLauncher();
        // ALLOW_ALL makes the shadow telecom manager accept the app's call requests, and the
        // call's connection is then looked up by its event id.
        shadowOf(app().getSystemService(TelecomManager.class)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        CallEvent call = Instance.Calls.place("sip", "sip:alice@127.0.0.1");
        Connection connection = ConnectionService.getInstance().getConnection(call.getEventId());
        assertEquals(Connection.STATE_DIALING, connection.getState());
        ShadowLooper.idleMainLooper();
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // After four seconds the placed call must have gone from dialing to active.
        idle(4000);
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        click(screen, R.id.call_speaker);
        // The speaker button on the call screen must show up as the speaker route on the
        // connection.
        assertEquals(CallAudioState.ROUTE_SPEAKER, connection.getCallAudioState().getRoute());
        // onHold is called on the connection as telecom would call it, and the connection moves to
        // holding.
        connection.onHold();
        assertEquals(Connection.STATE_HOLDING, connection.getState());
        click(screen, R.id.call_hangup);
        assertTrue(shadowOf(connection).isDestroyed());
        // Hanging up from the screen destroys the connection, and with no calls left the service
        // instance is gone.
        assertFalse(ConnectionService.hasInstance());

        call = SipEngine.receiveCall("sip", "sip:bob@127.0.0.1", "Bob");
        connection = ConnectionService.getInstance().getConnection(call.getEventId());
        assertEquals(Connection.STATE_RINGING, connection.getState());
        // For the incoming call, answer and disconnect come from the connection side and must
        // reach the core, leaving the call Terminated.
        connection.onAnswer();
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        connection.onDisconnect();
        assertEquals(Call.State.Terminated, Instance.Calls.getState(call));
        assertTrue(shadowOf(connection).isDestroyed());
    }
}
