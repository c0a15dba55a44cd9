/*
 * Works out which call-screen controls apply to a call. getFunctions chooses per-call rules based
 * on the call state, or conference-wide rules when the call is in a conference, and returns an
 * instance whose public fields the caller reads. Fields not set stay false, keypad stays GONE and
 * conferenceMode stays NONE. The per-call rules use switch fall-through so states share settings,
 * and they return null for states with no rules.
 */
package cz.dorvezo.softphone.call;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.util.CallUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

public class CallFunctions {

    public static final Log LOG = new Log(CallFunctions.class);

    /**
     * Three keypad states: usable, shown but disabled, or hidden.
     */
    public enum ControlState {
        ENABLED, DISABLED, GONE,
    }

    /**
     * CONFERENCE is used for calls in a conference. JOIN and ADD are used for a single established
     * call, depending on whether alternative conferences exist. NONE is used when conferencing is
     * not allowed.
     */
    public enum ConferenceMode {
        CONFERENCE,JOIN,ADD,NONE
    }

    public boolean main;
    public boolean mute;
    public boolean speaker;
    public boolean video;
    public boolean reject;
    public boolean attTransfer;
    public boolean answer;
    public boolean answer_video;
    public boolean ignore;
    public boolean hold;
    public boolean switchButton;
    public boolean forward;
    public boolean hangup;
    public boolean record;
    public boolean fullScreenVideo;
    public ControlState keypad = ControlState.GONE;
    public boolean close;
    public boolean retry;
    public boolean commands;
    public boolean transfer;
    public ConferenceMode conferenceMode = ConferenceMode.NONE;
    public boolean volume;
    public boolean crm;

    /**
     * Callers must handle null, which the per-call path returns for unhandled states.
     */
    public static CallFunctions getFunctions(CallEvent call, Call.State state, boolean inConference) {
        if (inConference)
            return getGroupStateFunctions(call);
        else
            return getCallStateFunctions(call, state);
    }

    private static CallFunctions getCallStateFunctions(CallEvent call, Call.State state) {
        CallFunctions cf = new CallFunctions();
        boolean isVideoEnabled = CallUtil.shouldShowVideoControls(call);
        boolean isVideoIncoming = Instance.Calls.isVideoAvailable(call).incoming;
        boolean isHeld = CallUtil.isHeld(call);
        // in case the call is not held and we are allowed to manage its audio routing, we allow speaker device to be used
        boolean allowSpeaker = CallUtil.isAllowedToControlAudioRouting() && !isHeld;

        final var context = SoftphoneGuiContext.instance();

        cf.volume = true;
        switch (state) {
            // Incoming trying and ringing calls add crm and ignore, then fall through. An
            // IncomingIgnored call therefore keeps answer, reject and forward but gets no ignore
            // and no crm.
            case IncomingTrying:
            case IncomingRinging:
                cf.crm = CallUtil.isCrmInfoAvailable(call) && CallUtil.isFullCallControl(call.getAccountId());
                cf.ignore = true;
            case IncomingIgnored:
                cf.main = true;
                cf.mute = true;
                cf.speaker = allowSpeaker;
                cf.video = isVideoEnabled;
                cf.answer_video = isVideoEnabled && (Instance.Calls.offersIncomingVideo(call));
                cf.answer = true;
                cf.reject = true;
                cf.forward = context.adhocForwarding.get();

                break;
            case Established:
                GuiCallHandler guiCallHandler = Application.getService(GuiCallHandler.class);
                GuiCallHandler.RedirectStateHolder redirectState = guiCallHandler.getRedirectState();
                // Offered only when a redirect state exists with mode 2 and its event belongs to a
                // different call, so a call is never offered as its own transfer target.
                cf.attTransfer = redirectState != null
                        && redirectState.getRedirectMode() == 2
                        && redirectState.getRedirectEvent().getEventId() != call.getEventId();
                cf.hold = CallUtil.isAllowedToControlHold();
                // Example: conferencing allowed with one alternative conference gives JOIN;
                // allowed with none gives ADD; not allowed gives NONE.
                cf.conferenceMode = CallUtil.isConferenceAllowed(call.getAccountId()) ?
                        CallUtil.getAlternativeConferences(call).size() > 0 ?
                                ConferenceMode.JOIN : ConferenceMode.ADD : ConferenceMode.NONE;
                cf.transfer = CallUtil.isFullCallControl(call.getAccountId());
                // Full-screen video follows the incoming video flag and is set only for
                // established calls. Execution then falls through into the shared Trying/Ringing
                // settings.
                cf.fullScreenVideo = isVideoIncoming;
                /* fall through */

            case Trying:
            // Established calls reach this block through fall-through and get these controls in
            // addition to their own. Outgoing Trying and Ringing calls get only these.
            case Ringing:
                cf.main = true;
                cf.mute = true;
                cf.speaker = allowSpeaker;
                cf.video = isVideoEnabled;
                cf.record = !context.recordingDisabled.get();
                cf.hangup = true;
                // A held call keeps the keypad visible but disabled.
                cf.keypad = isHeld ? ControlState.DISABLED : ControlState.ENABLED;
                cf.crm = CallUtil.isCrmInfoAvailable(call) && CallUtil.isFullCallControl(call.getAccountId());

                break;
            case Error:
                //Fall into it to have same functions as Busy state
            case Busy:
                //Fall into it to have same functions as Unauthorized state
            case Unauthorized:
                // Error, Busy and Unauthorized share these settings. hangup stays false, so
                // switchButton below is false for them.
                cf.main = true;
                cf.mute = true;
                cf.speaker = allowSpeaker;
                cf.retry = true;
                cf.close = true;
                break;
            default:
                LOG.debug("No CallFunctions available for the call state: %s", state);
                return null;
        }

        // Example: with two groups holding non-terminal calls, an Established, Trying or Ringing
        // call gets the switch button. Incoming states and error states do not, because they never
        // set hangup.
        cf.switchButton = CallUtil.getGroupsWithNonTerminalCallsCount() > 1 && cf.hangup;

        return cf;
    }

    /**
     * Conference rules combine values across all calls in the event's conference rather than
     * reading one call state.
     */
    private static CallFunctions getGroupStateFunctions(CallEvent event) {
        CallFunctions cf = new CallFunctions();

        final var context = SoftphoneGuiContext.instance();

        cf.main = true;
        cf.mute = true;
        cf.speaker = CallUtil.isAllowedToControlAudioRouting();
        boolean transfer = CallUtil.isFullCallControl(event.getAccountId());

        boolean videoAvailable = false;
        // allHeld is cleared by any call that is held neither locally nor remotely. An empty call
        // list leaves it true, which disables the keypad. Video is available if any call's account
        // is ready for video.
        boolean allHeld = true;
        for (var call : Instance.Calls.Conferences.getCalls(event)) {
            if (Instance.Registration.readyForVideo(call.getAccountId())) {
                videoAvailable = true;
            }
            final Call.HoldStates holdStates = Instance.Calls.isHeld(call);
            if (holdStates.local != Call.HoldState.Held && holdStates.remote != Call.HoldState.Held) {
                allHeld = false;
            }
        }
        cf.video = videoAvailable;
        cf.keypad = allHeld ? ControlState.DISABLED : ControlState.ENABLED;
        cf.volume = true;
        cf.hold = CallUtil.isAllowedToControlHold();
        cf.record = !context.recordingDisabled.get();
        cf.conferenceMode = CallUtil.isConferenceAllowed(event.getAccountId())? ConferenceMode.CONFERENCE : ConferenceMode.NONE;
        cf.transfer = transfer;
        cf.close = false;
        cf.hangup = true;
        // Unlike the per-call rules, this checks only the group count, because hangup is always
        // true here.
        cf.switchButton = CallUtil.getGroupsWithNonTerminalCallsCount() > 1;
        cf.crm = CallUtil.isCrmInfoAvailable(event) && transfer;

        return cf;
    }
}
