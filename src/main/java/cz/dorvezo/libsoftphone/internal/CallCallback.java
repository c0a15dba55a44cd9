/*
 * Forwards every telecom call state change to a native handler after running the platform's base
 * callback; the new state value is not passed on, so native code must read it elsewhere.
 */
package cz.dorvezo.libsoftphone.internal;

import android.telecom.Call;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * Class which encapsulates {@link Call.Callback} processing
 */
public class CallCallback extends Call.Callback {
    private CallEvent mEvent;

    private CallCallback(CallEvent event) {
        mEvent = event;
    }

    @Override
    public void onStateChanged(Call call, int state) {
        super.onStateChanged(call, state);
        onStateChanged();
    }

    /** Forward callback method to libsoftphone
     */
    @JNI
    private native void onStateChanged();
}
