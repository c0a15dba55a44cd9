/*
 * Java side of a native call-quality survey. postRateSurvey stores the callback and then calls the
 * native method. Native code answers through onResponse, which hands the url and call id to
 * whatever callback is stored at that moment.
 */
package cz.dorvezo.softphone.call;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Pointer;

import java.util.HashMap;

public class RateCallQuality extends Pointer {
    public interface RateSurveyCallback {
        public void onSuccess(String url, String callId);
    }

    private RateSurveyCallback mRateSurveyCallback;

    @JNI
    public RateCallQuality() {}

    public boolean postRateSurvey(HashMap<String, String> data, RateSurveyCallback callback) {
        // A later post or setRateSurveyCallback replaces this callback. onResponse skips delivery
        // while no callback is set.
        mRateSurveyCallback = callback;
        return postRateSurvey(data);
    }

    @JNI
    public void onResponse(String url, String callId) {
        if (mRateSurveyCallback != null)
            mRateSurveyCallback.onSuccess(url, callId);
    }

    public void setRateSurveyCallback(RateSurveyCallback rateSurveyCallback) {
        this.mRateSurveyCallback = rateSurveyCallback;
    }

    @JNI
    public native boolean postRateSurvey(HashMap<String, String> data);

    @JNI
    public static native boolean isCallRateServiceAvailable();
}
