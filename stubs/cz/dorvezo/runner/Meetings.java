// Stand-in for the phone's side of entering a meeting, for runs and tests: its sounds play (each
// for half a second), and the user joins a meeting on the meetings tab's home, after which the
// meeting screen the app starts runs.
package cz.dorvezo.runner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

public final class Meetings {
    private Meetings() {
    }

    /** The phone plays every sound the app gives it; each lasts 500 ms. */
    public static void playableSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Opens the meetings tab of the started launcher. */
    public static void openMeetingsTab(Activity home) {
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        tabs.getTabAt(new TabOrder().indexOf(Tab.CONFERENCING)).view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the meeting id on the meetings home and presses Join. */
    public static void enterMeetingId(Activity home, String meetingId) {
        View field = home.findViewById(R.id.meeting_id_view);
        AppRunner.find(field, EditText.class).setText(meetingId);
        home.findViewById(R.id.chime_join_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The meeting screen the app started, created, started and resumed; null when none was started. */
    public static ActivityController<? extends Activity> startedMeeting(Activity home) throws Exception {
        Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !started.getComponent().getClassName().endsWith(".MeetingActivity"))) {
            started = shadowOf(home.getApplication()).getNextStartedActivity();
        }
        if (started == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
