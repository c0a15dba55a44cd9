/*
 * Drives the call screen for one shown call, held in mCall, and for the conference group it
 * belongs to. Button handlers act through the core's Instance API and then rely on update() to
 * redraw. update() asks CallFunctions which controls the call's state allows and shows or hides
 * each one. Core state changes arrive through onCallStateChanged, which redraws, moves to another
 * live call, or ends with the optional quality survey. The observer is registered in onCreate and
 * removed in onDestroy. A pending consultation transfer is shared with GuiCallHandler through its
 * redirect state.
 */
package cz.dorvezo.softphone.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.util.CallUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * The call screen: the controls CallFunctions gives for the call's state, acting through the core.
 */
public class CallActivity extends Activity implements Instance.Calls.Observer {
    public static final String EXTRA_EVENT_ID = "event_id";
    /** Keys of the post-call survey. */
    public static final String SURVEY_CALL_ID = "callId";
    public static final String SURVEY_RATING = "rating";

    /**
     * The call the screen shows; null makes update() close the activity.
     */
    private CallEvent mCall;
    private TextView mName;
    private TextView mState;
    private Button mAnswer, mReject, mIgnore, mHangup, mHold, mMute, mSpeaker, mKeypad, mRetry, mClose;
    private Button mRecord, mForward, mTransfer, mAttTransfer, mConference, mSwitch;
    private GridView mDialpad;
    /**
     * Set by update() and read by the conference button, so it always matches the last redraw.
     */
    private CallFunctions mFunctions;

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
        mRecord = findViewById(R.id.call_record);
        mForward = findViewById(R.id.call_forward);
        mTransfer = findViewById(R.id.call_transfer);
        mAttTransfer = findViewById(R.id.call_att_transfer);
        mConference = findViewById(R.id.call_conference);
        mSwitch = findViewById(R.id.call_switch);
        mDialpad = findViewById(R.id.call_dialpad);
        // Shared with the app; its redirect state carries the held call from consultation to
        // attended transfer.
        GuiCallHandler handler = Application.getService(GuiCallHandler.class);

        mAnswer.setOnClickListener(v -> Instance.Calls.answer(mCall));
        mReject.setOnClickListener(v -> Instance.Calls.reject(mCall));
        mIgnore.setOnClickListener(v -> Instance.Calls.ignore(mCall));
        // Hold, keypad and hang-up act on the whole conference.
        mHangup.setOnClickListener(v -> Arrays.stream(group()).forEach(Instance.Calls::hangup));
        mHold.setOnClickListener(v -> setHeld(group(), !CallUtil.isHeld(mCall)));
        // From Java 8 on, split("") yields the 12 single-character keys in order, with no leading
        // empty string.
        mDialpad.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, "123456789*0#".split("")));
        // Sends the tapped key's string as DTMF to every call of the shown group.
        mDialpad.setOnItemClickListener((parent, view, position, id) -> Arrays.stream(group())
                .forEach(call -> Instance.Calls.sendDtmf(call, (String) parent.getItemAtPosition(position))));
        // Toggles the dialpad; update() hides it again whenever the keypad is not enabled.
        mKeypad.setOnClickListener(v -> show(mDialpad, mDialpad.getVisibility() != View.VISIBLE));
        mRecord.setOnClickListener(v -> {
            // Recording flips per call, and update() then swaps the button label.
            Instance.Calls.setRecording(mCall, !Instance.Calls.isRecording(mCall));
            update();
        });
        // Passing null as the consultation hides the neutral button, so forwarding is only a blind
        // transfer of mCall.
        mForward.setOnClickListener(v -> askNumber(R.string.call_forward, uri -> Instance.Calls.transfer(mCall, uri), null));
        // An attended transfer first calls the target while the call waits held.
        mTransfer.setOnClickListener(v -> askNumber(R.string.call_transfer, uri -> Instance.Calls.transfer(mCall, uri), uri -> {
            // Saves mCall as the call to hand over. GuiCallHandler clears it when any call reaches
            // a terminal state.
            handler.setRedirectState(new GuiCallHandler.RedirectStateHolder(2, mCall));
            placeAnother(uri);
        }));
        // Transfers the call saved at consultation to the call now shown, which is the
        // consultation call.
        mAttTransfer.setOnClickListener(v -> Instance.Calls.transferAttended(handler.getRedirectState().getRedirectEvent(), mCall));
        mConference.setOnClickListener(v -> {
            // JOIN merges mCall into a conference; any other mode asks for a number and holds the
            // group while dialing it.
            if (mFunctions.conferenceMode == CallFunctions.ConferenceMode.JOIN) {
                Instance.Calls.Conferences.join(mCall);
            } else {
                askNumber(R.string.call_add, this::placeAnother, null);
            }
        });
        // The other group is shown and goes on; the one left is held.
        mSwitch.setOnClickListener(v -> {
            // Looks for the first live call outside the shown group; if every live call is in it,
            // nothing changes.
            List<CallEvent> shown = Arrays.asList(group());
            for (CallEvent call : Instance.Calls.list()) {
                if (!shown.contains(call)) {
                    setHeld(group(), true);
                    // group() is recomputed after mCall changes, so the hold and resume below act
                    // on two different groups.
                    mCall = call;
                    setHeld(group(), false);
                    update();
                    return;
                }
            }
        });
        mMute.setOnClickListener(v -> {
            // Mute is a single core-wide setting, not per call.
            Instance.Calls.setMuted(!Instance.Calls.isMuted());
            update();
        });
        mSpeaker.setOnClickListener(v -> {
            // Toggles between Speaker and Unselected, leaving route choice to the core when
            // speaker is turned off.
            Instance.Audio.setRoute(Instance.Audio.getRoute() == AudioRoute.Speaker ? AudioRoute.Unselected : AudioRoute.Speaker);
            update();
        });
        // Dials the same remote uri on the same account. GuiCallHandler opens this single-top
        // activity for the new call on Trying, and onNewIntent then switches mCall to it.
        mRetry.setOnClickListener(v -> Instance.Calls.place(mCall.getAccountId(), mCall.getRemoteUser().uri));
        mClose.setOnClickListener(v -> finish());

        // Registered before mCall is found, so no state change after this point is missed.
        Instance.Calls.addObserver(this);
        // A missing extra gives -1; findCall then returns null unless an event has that id, and
        // update() finishes.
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

    /** The calls of the conference shown (the call alone when not joined). */
    private CallEvent[] group() {
        return Instance.Calls.Conferences.getCalls(mCall);
    }

    private static void setHeld(CallEvent[] calls, boolean held) {
        for (CallEvent call : calls) {
            Instance.Calls.setHeld(call, held);
        }
    }

    /** Holds the calls shown and places a call to the uri beside them. */
    private void placeAnother(String uri) {
        setHeld(group(), true);
        Instance.Calls.place(mCall.getAccountId(), uri);
    }

    /** Asks for a number; the action, and the consultation where given, get what was typed. */
    private void askNumber(int action, Consumer<String> onAction, Consumer<String> onConsult) {
        EditText number = new EditText(this);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(action).setView(number)
                .setPositiveButton(action, (d, which) -> onAction.accept(number.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null);
        if (onConsult != null) {
            dialog.setNeutralButton(R.string.call_consult, (d, which) -> onConsult.accept(number.getText().toString()));
        }
        dialog.show();
    }

    private static CallEvent findCall(long eventId) {
        // Scans the core's history rather than only live calls, so an already ended call is still
        // found; the first id match wins.
        for (CallEvent call : Instance.Calls.getHistory()) {
            if (call.getEventId() == eventId) {
                return call;
            }
        }
        return null;
    }

    @Override
    public void onCallStateChanged(CallEvent call, Call.State state) {
        // Events for calls other than the shown one are ignored.
        if (!call.equals(mCall)) {
            return;
        }
        if (!state.isTerminal()) {
            update();
        } else if (Instance.Calls.list().length > 0) {
            // Another call goes on (a held one): the screen shows it.
            mCall = Instance.Calls.list()[0];
            update();
        } else {
            onCallEnded();
        }
    }

    /**
     * Offers the post-call survey when the core has a survey service; its answer, the call's
     * survey page, is opened.
     */
    private void onCallEnded() {
        // Without the survey service, the screen closes at once.
        if (!RateCallQuality.isCallRateServiceAvailable()) {
            finish();
            return;
        }
        // The tapped index maps directly to a rating string, e.g. which = 3 gives "4".
        String[] ratings = {"1", "2", "3", "4", "5"};
        new AlertDialog.Builder(this)
                .setTitle(R.string.call_rate_quality)
                .setItems(ratings, (dialog, which) -> {
                    HashMap<String, String> survey = new HashMap<>();
                    // mCall is still the ended call here, so its event id identifies the rated
                    // call.
                    survey.put(SURVEY_CALL_ID, String.valueOf(mCall.getEventId()));
                    survey.put(SURVEY_RATING, ratings[which]);
                    // The activity closes only inside this callback, after the returned survey
                    // page is opened.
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
        // A conference lists the calls in it.
        StringBuilder names = new StringBuilder();
        // With two joined calls A and B the name reads "A, B". A lone call shows its display name,
        // or its uri when it has none.
        for (CallEvent call : group().length > 1 ? group() : new CallEvent[]{mCall}) {
            names.append(names.length() > 0 ? ", " : "").append(call.getRemoteUser().displayName != null
                    ? call.getRemoteUser().displayName : call.getRemoteUser().uri);
        }
        mName.setText(names);
        mState.setText(state.name());

        // The last argument is true only when the group holds more than one call. A null result is
        // replaced by a new CallFunctions, so the fields read below are never read from null.
        CallFunctions cf = CallFunctions.getFunctions(mCall, state, group().length > 1);
        if (cf == null) {
            cf = new CallFunctions();
        }
        mFunctions = cf;
        show(mAnswer, cf.answer);
        show(mReject, cf.reject);
        show(mIgnore, cf.ignore);
        show(mHangup, cf.hangup);
        show(mHold, cf.hold);
        show(mMute, cf.mute);
        show(mSpeaker, cf.speaker);
        show(mRetry, cf.retry);
        show(mClose, cf.close);
        show(mRecord, cf.record);
        show(mForward, cf.forward);
        show(mTransfer, cf.transfer);
        show(mAttTransfer, cf.attTransfer);
        show(mSwitch, cf.switchButton);
        // Shown only in ADD or JOIN mode, and the label follows the same mode.
        show(mConference, cf.conferenceMode == CallFunctions.ConferenceMode.ADD || cf.conferenceMode == CallFunctions.ConferenceMode.JOIN);
        mConference.setText(cf.conferenceMode == CallFunctions.ConferenceMode.JOIN ? R.string.call_join : R.string.call_add);
        mRecord.setText(Instance.Calls.isRecording(mCall) ? R.string.call_stop_recording : R.string.call_record);
        // Hides the dialpad when the keypad is not enabled, but never opens it; the keypad button
        // does that.
        if (cf.keypad != CallFunctions.ControlState.ENABLED) {
            show(mDialpad, false);
        }
        // GONE hides the keypad button; any other non-enabled state keeps it visible but disabled.
        mKeypad.setVisibility(cf.keypad == CallFunctions.ControlState.GONE ? View.GONE : View.VISIBLE);
        mKeypad.setEnabled(cf.keypad == CallFunctions.ControlState.ENABLED);
        mHold.setText(CallUtil.isHeld(mCall) ? R.string.call_resume : R.string.call_hold);
        mMute.setText(Instance.Calls.isMuted() ? R.string.call_unmute : R.string.call_mute);
        // The label names the route a tap would switch to.
        mSpeaker.setText(Instance.Audio.getRoute() == AudioRoute.Speaker ? R.string.call_earpiece : R.string.call_speaker);
    }

    private static void show(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
