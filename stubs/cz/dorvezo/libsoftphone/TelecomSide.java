// Stand-in for the phone's Telecom subsystem as the native core uses it. The core gives each of
// its calls a telecom Call and registers a CallCallback on it, as the real core does through JNI.
// setState is the system's side (a headset's button, the system ending a call): it changes the
// telecom call's state and tells its callbacks; the core then follows what it hears
// (ShadowCallCallback). Changes the core makes itself are mirrored without telling anyone.
package cz.dorvezo.libsoftphone;

import android.os.Handler;
import android.os.Looper;
import android.telecom.InCallAdapter;
import android.telecom.Phone;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.CallCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

public class TelecomSide implements SipEngine.Part {
    private static TelecomSide sCurrent;
    private final Map<CallEvent, android.telecom.Call> mCalls = new HashMap<>();

    TelecomSide() {
        sCurrent = this;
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
        }
        ReflectionHelpers.setField(telecomCall, "mState", toTelecom(state, SipEngine.isHeld(call)));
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
