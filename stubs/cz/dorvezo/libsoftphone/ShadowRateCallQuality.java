// Stand-in for the native core's call-rate survey service: it takes the survey of a call and
// answers, on the main thread, with the address of that call's survey page built from what it
// was sent.
package cz.dorvezo.libsoftphone;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cz.dorvezo.softphone.call.CallActivity;
import cz.dorvezo.softphone.call.RateCallQuality;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.HashMap;
import java.util.Map;

@Implements(value = RateCallQuality.class, isInAndroidSdk = false)
public class ShadowRateCallQuality {
    public static final String SURVEY_URL = "http://127.0.0.1/survey";

    @RealObject
    private RateCallQuality mRealObject;

    @Implementation
    protected static boolean isCallRateServiceAvailable() {
        return true;
    }

    /** A survey must name its call. */
    @Implementation
    protected boolean postRateSurvey(HashMap<String, String> data) {
        String callId = data.get(CallActivity.SURVEY_CALL_ID);
        if (callId == null) {
            return false;
        }
        Uri.Builder url = Uri.parse(SURVEY_URL).buildUpon();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            url.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        new Handler(Looper.getMainLooper()).post(() -> mRealObject.onResponse(url.build().toString(), callId));
        return true;
    }
}
