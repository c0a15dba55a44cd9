// Stand-in for the native core's side of CallCallback: when Telecom changes the state of a call's
// telecom Call, the core follows it: answered, held or resumed, or ended.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.CallCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CallCallback.class, isInAndroidSdk = false)
public class ShadowCallCallback {
    @RealObject
    private CallCallback mRealObject;

    @Implementation
    protected void onStateChanged() {
        CallEvent call = ReflectionHelpers.getField(mRealObject, "mEvent");
        switch (TelecomSide.telecomCall(call).getState()) {
            case android.telecom.Call.STATE_ACTIVE:
                if (SipEngine.getState(call) == Call.State.Established) {
                    SipEngine.setHeld(call, false);
                } else {
                    SipEngine.answer(call);
                }
                break;
            case android.telecom.Call.STATE_HOLDING:
                SipEngine.setHeld(call, true);
                break;
            case android.telecom.Call.STATE_DISCONNECTED:
                SipEngine.hangup(call);
                break;
            default:
                break;
        }
    }
}
