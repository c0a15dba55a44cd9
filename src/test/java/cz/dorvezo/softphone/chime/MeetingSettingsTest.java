/*
 * Checks the meeting settings screen of the meetings tab: it shows the profile, toggles a
 * calendar's sign-in and saves edited profile fields. The test opens settings, polls until the
 * fields show, flips the sign-in button twice and edits the display name and the join-muted
 * switch. It then leaves with the home button and polls the meeting handler until the saved
 * account carries the new values. All polling goes through the upcoming-meetings test's waitFor.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.chime.data.ChimeAccount;
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler;
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingSettingsTest {

    /** The sign-in button of the calendar of this name. */
    static Button signInButton(HomeActivity activity, String calendar) {
        // Matches each row on its exact type label text; it throws AssertionError rather than
        // returning null, so a missing row fails the test at once.
        ViewGroup list = activity.findViewById(R.id.calendar_accounts_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.calendar_type_name)).getText().toString().equals(calendar)) {
                return item.findViewById(R.id.calendar_sign_in_button);
            }
        }
        throw new AssertionError("No calendar " + calendar);
    }

    @Test
    public void settingsShowAndSaveTheProfileAndSignACalendarInAndOut() throws Exception {
        HomeActivity activity = MeetingsTabTest.openMeetingsTab();
        activity.findViewById(R.id.settings).performClick();
        // The layout is null-checked first because it may not exist until the settings fragment
        // has loaded.
        UpcomingMeetingsTest.waitFor(() -> activity.findViewById(R.id.settings_fields_layout) != null
                && activity.findViewById(R.id.settings_fields_layout).isShown());
        View settings = activity.findViewById(R.id.fragment_view);
        assertTrue(AppRunner.visibleTexts(settings).toString(), AppRunner.visibleTexts(settings).contains("User"));

        Button office = signInButton(activity, "Office 365 calendar");
        assertEquals("Sign in", office.getText().toString());
        office.performClick();
        // Each check looks the button up again, so it reads whichever row view the list holds
        // after the sign-in state changes.
        UpcomingMeetingsTest.waitFor(() -> signInButton(activity, "Office 365 calendar").getText().toString().equals("Sign out"));
        assertEquals("Sign out", signInButton(activity, "Office 365 calendar").getText().toString());
        signInButton(activity, "Office 365 calendar").performClick();
        UpcomingMeetingsTest.waitFor(() -> signInButton(activity, "Office 365 calendar").getText().toString().equals("Sign in"));
        assertEquals("Sign in", signInButton(activity, "Office 365 calendar").getText().toString());

        ((ChimeEditText) activity.findViewById(R.id.settings_display_name_view)).setText("Alice");
        ((CompoundButton) activity.findViewById(R.id.join_as_muted)).setChecked(true);
        // Leaving settings through the home button is the step after which the saved account is
        // expected to carry the edits.
        activity.findViewById(R.id.home).performClick();
        // A one-element array lets the callback hand back the account, because the lambda can
        // capture only effectively final locals.
        ChimeAccount[] saved = {null};
        UpcomingMeetingsTest.waitFor(() -> {
            // The account is requested again on each poll, and the condition checks the latest
            // answer; the callback returns Unit.INSTANCE because it is a Kotlin function type.
            ChimeMeetingHandler.getInstance().getAccount((account, info) -> {
                saved[0] = account;
                return kotlin.Unit.INSTANCE;
            });
            return saved[0] != null && saved[0].getDisplayName().equals("Alice");
        });
        assertEquals("Alice", saved[0].getDisplayName());
        assertTrue(saved[0].getJoinAsMuted());
    }
}
