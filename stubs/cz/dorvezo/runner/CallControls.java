// The phone's user on the call screen (a part of the runner): presses the call screen's controls
// (-DcallActions=ACTION,...) and prints the screen and the core's view of the calls after each.
package cz.dorvezo.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.CallActivity;
import cz.dorvezo.softphone.call.util.CallUtil;

import org.robolectric.shadows.ShadowDialog;

public class CallControls {
    /**
     * ACTION is a control's id less "call_" (answer, hold, mute, record, hangup, switch,
     * att_transfer, conference...); keypad:DIGITS opens the dial pad and presses the digits;
     * forward:URI, transfer:URI, conference:URI give the number asked for; consult:URI calls the
     * transfer's target first. A call the app starts meanwhile comes to the screen as a new intent.
     */
    public static void act(CallActivity screen, String action) {
        Intent next;
        while (shadowOf(screen.getApplication()).getNextStartedActivity() != null) {
            // the screen shows these already
        }
        String[] nameArg = action.split(":", 2);
        String name = nameArg[0].equals("consult") ? "transfer" : nameArg[0];
        screen.findViewById(screen.getResources().getIdentifier("call_" + name, "id", screen.getPackageName())).performClick();
        if (name.equals("keypad")) {
            GridView pad = screen.findViewById(R.id.call_dialpad);
            for (char digit : nameArg[1].toCharArray()) {
                pad.performItemClick(null, "123456789*0#".indexOf(digit), 0);
            }
        } else if (nameArg.length > 1) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            AppRunner.find(dialog.getWindow().getDecorView(), EditText.class).setText(nameArg[1]);
            dialog.getButton(nameArg[0].equals("consult") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE).performClick();
        }
        AppRunner.idleFor(4000);
        while ((next = shadowOf(screen.getApplication()).getNextStartedActivity()) != null) {
            new Instrumentation().callActivityOnNewIntent(screen, next);
        }
    }

    static void run(CallActivity screen) {
        int logged = Instance.Log.get().length();
        for (String action : System.getProperty("callActions", "").split(",")) {
            if (action.isEmpty()) {
                continue;
            }
            act(screen, action);
            AppRunner.print("Call screen after " + action, screen.getWindow().getDecorView());
            for (CallEvent call : Instance.Calls.getHistory()) {
                System.out.println("  core: call " + call.getEventId() + " " + call.getRemoteUser().uri + " "
                        + Instance.Calls.getState(call) + (CallUtil.isHeld(call) ? ", held" : "")
                        + (Instance.Calls.isRecording(call) ? ", recording" : "") + (call.isRecorded() ? ", recorded" : "")
                        + ", conference of " + Instance.Calls.Conferences.getCalls(call).length);
            }
            String log = Instance.Log.get();
            System.out.print(log.substring(Math.min(logged, log.length())).replaceAll("(?m)^", "  core log: "));
            logged = log.length();
        }
    }
}
