// Stand-in for the phone's Telecom subsystem as the native core uses it. The core gives each of
// its calls a telecom Call and registers a CallCallback on it, as the real core does through JNI.
// setState is the system's side (a headset's button, the system ending a call): it changes the
// telecom call's state and tells its callbacks; the core then follows what it hears
// (ShadowCallCallback). Changes the core makes itself are mirrored without telling anyone.
// While OEMUtil says the phone supports call integration, the core also places and adds each call
// through TelecomManager for its self-managed PhoneAccount of the app's ConnectionService
// (Robolectric's TelecomManager binds the service when its call request mode allows calls) and
// keeps the call's Connection in the call's state. Telecom's part beyond that is played here: the
// Connection's audio state takes the routes asked for among the phone's outputs
// (ShadowTelecomConnection), each change is printed, and the service is unbound after the last call.
package cz.dorvezo.libsoftphone;

import android.content.ComponentName;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.CallCallback;
import cz.dorvezo.libsoftphone.internal.OEMUtil;
import cz.dorvezo.libsoftphone.telecom.ConnectionService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

public class TelecomSide implements SipEngine.Part {
    private static TelecomSide sCurrent;
    private final Map<CallEvent, android.telecom.Call> mCalls = new HashMap<>();

    private final PhoneAccountHandle mAccount = new PhoneAccountHandle(
            new ComponentName(RuntimeEnvironment.getApplication(), ConnectionService.class), "softphone");

    TelecomSide() {
        sCurrent = this;
        telecom().registerPhoneAccount(PhoneAccount.builder(mAccount, "Softphone")
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build());
    }

    private static TelecomManager telecom() {
        return RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
    }

    static android.telecom.Call telecomCall(CallEvent call) {
        return sCurrent.mCalls.get(call);
    }

    @Override
    public void onCallState(CallEvent call, Call.State state, boolean incoming) {
        android.telecom.Call telecomCall = mCalls.get(call);
        if (telecomCall == null) {
            telecomCall = ReflectionHelpers.callConstructor(android.telecom.Call.class,
                    ClassParameter.from(Phone.class, null),
                    ClassParameter.from(String.class, "call" + call.getEventId()),
                    ClassParameter.from(InCallAdapter.class, null),
                    ClassParameter.from(String.class, RuntimeEnvironment.getApplication().getPackageName()),
                    ClassParameter.from(int.class, 34));
            CallCallback callback = ReflectionHelpers.callConstructor(CallCallback.class,
                    ClassParameter.from(CallEvent.class, call));
            telecomCall.registerCallback(callback, new Handler(Looper.getMainLooper()));
            mCalls.put(call, telecomCall);
            connect(call, incoming);
        }
        int telecomState = toTelecom(state, SipEngine.isHeld(call));
        ReflectionHelpers.setField(telecomCall, "mState", telecomState);
        Connection connection = ConnectionService.hasInstance()
                ? ConnectionService.getInstance().getConnection(call.getEventId()) : null;
        if (connection == null || connection.getState() == Connection.STATE_DISCONNECTED) {
            return;
        }
        int before = connection.getState();
        switch (telecomState) {
            case android.telecom.Call.STATE_RINGING:
                connection.setRinging();
                break;
            case android.telecom.Call.STATE_ACTIVE:
                connection.setActive();
                break;
            case android.telecom.Call.STATE_HOLDING:
                connection.setOnHold();
                break;
            case android.telecom.Call.STATE_DISCONNECTED:
                connection.setDisconnected(new DisconnectCause(call.isMissed() ? DisconnectCause.MISSED : DisconnectCause.LOCAL));
                connection.destroy();
                break;
            default:
                connection.setDialing();
        }
        if (connection.getState() != before) {
            print(connection);
        }
        if (telecomState == android.telecom.Call.STATE_DISCONNECTED && SipEngine.list().length == 0) {
            // Telecom unbinds the service after its last call.
            Shadows.shadowOf(telecom()).setConnectionService(null);
            ConnectionService.getInstance().onDestroy();
        }
    }

    /** The core places or adds the call through Telecom, which asks the ConnectionService for its Connection. */
    private void connect(CallEvent call, boolean incoming) {
        if (OEMUtil.considerCISupportNow() != OEMUtil.CI_SUPPORTED) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putLong(ConnectionService.EXTRA_CALL_ID, call.getEventId());
        Uri address = Uri.parse(call.getRemoteUser().uri);
        if (incoming) {
            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);
            telecom().addNewIncomingCall(mAccount, extras);
        } else {
            Bundle request = new Bundle();
            request.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mAccount);
            request.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
            telecom().placeCall(address, request);
        }
        if (ConnectionService.hasInstance() && ConnectionService.getInstance().getConnection(call.getEventId()) != null) {
            audio(ConnectionService.getInstance().getConnection(call.getEventId()), CallAudioState.ROUTE_WIRED_OR_EARPIECE);
        }
    }

    /** Telecom moves the call's audio to the route asked for, if the phone has it, and tells the Connection of a change. */
    static void audio(Connection connection, int route) {
        int supported = 0;
        for (AudioDeviceInfo device : RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            supported |= type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE ? CallAudioState.ROUTE_EARPIECE
                    : type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER ? CallAudioState.ROUTE_SPEAKER
                    : type == AudioDeviceInfo.TYPE_WIRED_HEADSET ? CallAudioState.ROUTE_WIRED_HEADSET
                    : type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ? CallAudioState.ROUTE_BLUETOOTH : 0;
        }
        if (route == CallAudioState.ROUTE_WIRED_OR_EARPIECE) {
            route = (supported & CallAudioState.ROUTE_WIRED_HEADSET) != 0 ? CallAudioState.ROUTE_WIRED_HEADSET : CallAudioState.ROUTE_EARPIECE;
        }
        // The mute flag here is always false, unlike Telecom, which reports the call's actual mute
        // state in its CallAudioState.
        CallAudioState state = new CallAudioState(false, route, supported);
        if ((supported & route) != 0 && !state.equals(connection.getCallAudioState())) {
            // Telecom answers later, from its own process.
            new Handler(Looper.getMainLooper()).post(() -> {
                ReflectionHelpers.callInstanceMethod(Connection.class, connection, "setCallAudioState",
                        ClassParameter.from(CallAudioState.class, state));
                print(connection);
            });
        }
    }

    private static void print(Connection connection) {
        CallAudioState audio = connection.getCallAudioState();
        System.out.println("Telecom: the call's Connection is " + Connection.stateToString(connection.getState())
                + (Shadows.shadowOf(connection).isDestroyed() ? " and destroyed" : "")
                + (audio == null ? "" : ", audio on " + CallAudioState.audioRouteToString(audio.getRoute())));
    }

    /** Telecom's side of a Connection asking for an audio route. */
    @Implements(Connection.class)
    public static class ShadowTelecomConnection extends ShadowConnection {
        @RealObject
        private Connection mConnection;

        @Implementation
        protected void setAudioRoute(int route) {
            audio(mConnection, route);
        }
    }

    private static int toTelecom(Call.State state, boolean held) {
        switch (state) {
            case Trying:
                return android.telecom.Call.STATE_CONNECTING;
            case Ringing:
                return android.telecom.Call.STATE_DIALING;
            case IncomingTrying:
            case IncomingRinging:
            case IncomingIgnored:
                return android.telecom.Call.STATE_RINGING;
            case Established:
                return held ? android.telecom.Call.STATE_HOLDING : android.telecom.Call.STATE_ACTIVE;
            default:
                return android.telecom.Call.STATE_DISCONNECTED;
        }
    }

    /** The system's side: Telecom puts the call into a state (a Call.STATE_* value). */
    public static void setState(CallEvent call, int telecomState) {
        android.telecom.Call telecomCall = telecomCall(call);
        ReflectionHelpers.setField(telecomCall, "mState", telecomState);
        ReflectionHelpers.callInstanceMethod(telecomCall, "fireStateChanged",
                ClassParameter.from(int.class, telecomState));
    }
}
