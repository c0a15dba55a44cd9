package cz.dorvezo.softphone.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.util.CallUtil;

import java.util.HashMap;

/**
 * The call screen: the controls CallFunctions gives for the call's state, acting through the core.
 */
public class CallActivity extends Activity implements Instance.Calls.Observer {
    public static final String EXTRA_EVENT_ID = "event_id";
    /** Keys of the post-call survey. */
    public static final String SURVEY_CALL_ID = "callId";
    public static final String SURVEY_RATING = "rating";

    private CallEvent mCall;
    private TextView mName;
    private TextView mState;
    private Button mAnswer, mReject, mIgnore, mHangup, mHold, mMute, mSpeaker, mKeypad, mRetry, mClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        mName = findViewById(R.id.call_name);
        mState = findViewById(R.id.call_state);
        mAnswer = findViewById(R.id.call_answer);
        mReject = findViewById(R.id.call_reject);
        mIgnore = findViewById(R.id.call_ignore);
        mHangup = findViewById(R.id.call_hangup);
        mHold = findViewById(R.id.call_hold);
        mMute = findViewById(R.id.call_mute);
        mSpeaker = findViewById(R.id.call_speaker);
        mKeypad = findViewById(R.id.call_keypad);
        mRetry = findViewById(R.id.call_retry);
        mClose = findViewById(R.id.call_close);

        mAnswer.setOnClickListener(v -> Instance.Calls.answer(mCall));
        mReject.setOnClickListener(v -> Instance.Calls.reject(mCall));
        mIgnore.setOnClickListener(v -> Instance.Calls.ignore(mCall));
        mHangup.setOnClickListener(v -> Instance.Calls.hangup(mCall));
        mHold.setOnClickListener(v -> Instance.Calls.setHeld(mCall, !CallUtil.isHeld(mCall)));
        mMute.setOnClickListener(v -> {
            Instance.Calls.setMuted(!Instance.Calls.isMuted());
            update();
        });
        mSpeaker.setOnClickListener(v -> {
            Instance.Audio.setRoute(Instance.Audio.getRoute() == AudioRoute.Speaker ? AudioRoute.Unselected : AudioRoute.Speaker);
            update();
        });
        mRetry.setOnClickListener(v -> Instance.Calls.place(mCall.getAccountId(), mCall.getRemoteUser().uri));
        mClose.setOnClickListener(v -> finish());

        Instance.Calls.addObserver(this);
        mCall = findCall(getIntent().getLongExtra(EXTRA_EVENT_ID, -1));
        update();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCall = findCall(intent.getLongExtra(EXTRA_EVENT_ID, -1));
        update();
    }

    @Override
    protected void onDestroy() {
        Instance.Calls.removeObserver(this);
        super.onDestroy();
    }

    private static CallEvent findCall(long eventId) {
        for (CallEvent call : Instance.Calls.getHistory()) {
            if (call.getEventId() == eventId) {
                return call;
            }
        }
        return null;
    }

    @Override
    public void onCallStateChanged(CallEvent call, Call.State state) {
        if (call.equals(mCall)) {
            if (state.isTerminal()) {
                onCallEnded();
            } else {
                update();
            }
        }
    }

    /**
     * Offers the post-call survey when the core has a survey service; its answer, the call's
     * survey page, is opened.
     */
    private void onCallEnded() {
        if (!RateCallQuality.isCallRateServiceAvailable()) {
            finish();
            return;
        }
        String[] ratings = {"1", "2", "3", "4", "5"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.call_rate_quality)
                .setItems(ratings, (dialog, which) -> {
                    HashMap<String, String> survey = new HashMap<>();
                    survey.put(SURVEY_CALL_ID, String.valueOf(mCall.getEventId()));
                    survey.put(SURVEY_RATING, ratings[which]);
                    new RateCallQuality().postRateSurvey(survey, (url, callId) -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        finish();
                    });
                })
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void update() {
        if (mCall == null) {
            finish();
            return;
        }
        Call.State state = Instance.Calls.getState(mCall);
        mName.setText(mCall.getRemoteUser().displayName != null
                ? mCall.getRemoteUser().displayName : mCall.getRemoteUser().uri);
        mState.setText(state.name());

        CallFunctions cf = CallFunctions.getFunctions(mCall, state,
                Instance.Calls.Conferences.getCalls(mCall).length > 1);
        if (cf == null) {
            cf = new CallFunctions();
        }
        show(mAnswer, cf.answer);
        show(mReject, cf.reject);
        show(mIgnore, cf.ignore);
        show(mHangup, cf.hangup);
        show(mHold, cf.hold);
        show(mMute, cf.mute);
        show(mSpeaker, cf.speaker);
        show(mRetry, cf.retry);
        show(mClose, cf.close);
        mKeypad.setVisibility(cf.keypad == CallFunctions.ControlState.GONE ? View.GONE : View.VISIBLE);
        mKeypad.setEnabled(cf.keypad == CallFunctions.ControlState.ENABLED);
        mHold.setText(CallUtil.isHeld(mCall) ? R.string.call_resume : R.string.call_hold);
        mMute.setText(Instance.Calls.isMuted() ? R.string.call_unmute : R.string.call_mute);
        mSpeaker.setText(Instance.Audio.getRoute() == AudioRoute.Speaker ? R.string.call_earpiece : R.string.call_speaker);
    }

    private static void show(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
