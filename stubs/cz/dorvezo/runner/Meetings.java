// Stand-in for the phone's side of entering a meeting, for runs and tests: its sounds play (each
// for half a second), and the user joins a meeting on the meetings tab's home, after which the
// meeting screen the app starts runs.
package cz.dorvezo.runner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel;
import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;
import cz.dorvezo.softphone.chime.MeetingService;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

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
        // The activities started before it (and it, in the list of those started for a result)
        // are done with.
        shadowOf(home.getApplication()).clearNextStartedActivities();
        if (started == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started).setup();
        SCREENS.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The meeting screens started; the meeting controller outlives a test, its screens must not. */
    private static final java.util.List<ActivityController<? extends Activity>> SCREENS = new java.util.ArrayList<>();

    /** Closes the meeting screens a test started, as the system does with a finished activity. */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> screen : SCREENS) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        SCREENS.clear();
    }

    /**
     * Joins from the meetings home of the started launcher: "personal" starts the personal room,
     * "instant" creates an instant meeting, and NAME[:ATTENDEE,...] is another user's room with
     * those attendees in it, joined by its id ("ended": ended after the join). Returns the meeting screen.
     */
    public static Activity join(Activity home, String spec) throws Exception {
        return joinScreen(home, spec).get();
    }

    /** As join, with the meeting screen's controller (to stop or recreate it). */
    public static ActivityController<? extends Activity> joinScreen(Activity home, String spec) throws Exception {
        playableSounds();
        openMeetingsTab(home);
        if (spec.equals("personal")) {
            home.findViewById(R.id.dual_button_view).findViewById(R.id.left_button).performClick();
        } else if (spec.equals("instant")) {
            home.findViewById(R.id.create_meeting_setup_button).performClick();
        } else {
            String[] nameAttendees = spec.split(":", 2);
            long id = MeetingService.addRoom("owner-of-" + nameAttendees[0], nameAttendees[0], false);
            if (nameAttendees.length > 1) {
                for (String attendee : nameAttendees[1].split(",")) {
                    MeetingService.join(id, attendee, UserRole.ATTENDEE);
                }
            }
            enterMeetingId(home, String.valueOf(id));
            if (spec.equals("ended")) { // its owner ends it for everyone before the user's session starts
                ChimeMedia.end(String.valueOf(id));
            }
        }
        ShadowLooper.idleMainLooper();
        ActivityController<? extends Activity> meeting = startedMeeting(home);
        if (meeting == null) {
            throw new IllegalStateException("No meeting screen was started for " + spec);
        }
        return meeting;
    }

    /**
     * Works the meeting screen: the user's "mute", "video" (the camera allowed), "audio" (switch
     * the route), "switchCamera", "voiceFocus", "speakerView", "galleryView", "leave" and
     * "endForAll"; the network's "speak:NAME", "mute:NAME", "video:NAME" and "leave:NAME" (an
     * attendee of that name speaks, mutes, sends video, leaves).
     */
    public static void act(Activity meeting, String action) throws Exception {
        if (tools(meeting, action)) {
            return;
        }
        String[] nameArg = action.split(":", 2);
        if (nameArg.length == 2) {
            String meetingId = String.valueOf(MeetingController.getInstance().getMeetingId());
            String attendeeId = attendeeNamed(meetingId, nameArg[1]);
            switch (nameArg[0]) {
                case "speak":
                    ChimeMedia.speak(meetingId, attendeeId, VolumeLevel.High);
                    break;
                case "mute":
                    ChimeMedia.mute(meetingId, attendeeId, true);
                    break;
                case "video":
                    ChimeMedia.video(meetingId, attendeeId, true);
                    break;
                case "leave":
                    MeetingService.leave(Long.parseLong(meetingId), attendeeId);
                    break;
                default:
                    throw new IllegalArgumentException(action);
            }
            ShadowLooper.idleMainLooper();
            return;
        }
        switch (action) {
            case "mute":
                meeting.findViewById(R.id.mic_button).performClick();
                break;
            case "video":
                meeting.findViewById(R.id.video_button).performClick();
                ShadowLooper.idleMainLooper();
                AppRunner.runStartedActivities(meeting);
                break;
            case "audio":
                meeting.findViewById(R.id.audio_route_view).performClick();
                break;
            case "switchCamera":
                menu(meeting, R.id.menu_switch_camera);
                break;
            case "voiceFocus":
                menu(meeting, R.id.menu_voice_focus);
                break;
            case "speakerView":
            case "galleryView":
                menu(meeting, R.id.menu_view_type);
                break;
            case "leave":
                leaveDialog(meeting, DialogInterface.BUTTON_POSITIVE);
                break;
            case "endForAll":
                leaveDialog(meeting, DialogInterface.BUTTON_NEUTRAL);
                break;
            default:
                throw new IllegalArgumentException(action);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The meeting's tools: the network's "join:NAME" (an attendee of that name joins), "chat:TEXT"
     * (the user sends TEXT; the chat is printed), "participants"
     * (printed), "muteAttendee:NAME", "makeModerator:NAME", "remove:NAME" (the participants sheet's
     * controls on that attendee), and from the More menu "info", "share" (the text shared is
     * printed), "lock" / "unlock" and "record" / "stopRecording"; "away:NAME:TEXT" (the screen
     * goes away while NAME's chat message TEXT is saved, and is back; the chat is printed); false for other actions.
     */
    private static boolean tools(Activity meeting, String action) {
        String[] nameArg = action.split(":", 2);
        int[] participantControl = {R.id.participant_mute, R.id.participant_moderator, R.id.participant_kick};
        int control = java.util.Arrays.asList("muteAttendee", "makeModerator", "remove").indexOf(nameArg[0]);
        switch (nameArg[0]) {
            case "chat":
                meeting.findViewById(R.id.chat_button).performClick();
                View chat = sheet(meeting, "ChimeConversationFragment");
                ((EditText) chat.findViewById(R.id.compose_message_view)).setText(nameArg[1]);
                chat.findViewById(R.id.send_message_view).performClick();
                closeSheet(meeting, "ChimeConversationFragment", chat);
                return true;
            case "participants":
            case "muteAttendee":
            case "makeModerator":
            case "remove":
                meeting.findViewById(R.id.participants_button).performClick();
                View participants = sheet(meeting, "MeetingParticipantsFragment");
                androidx.recyclerview.widget.RecyclerView list = participants.findViewById(R.id.participants_view);
                for (int i = 0; control >= 0 && i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    if (((android.widget.TextView) row.findViewById(R.id.participant_name)).getText().toString().startsWith(nameArg[1])
                            && row.findViewById(participantControl[control]).isShown()) {
                        row.findViewById(participantControl[control]).performClick();
                        break;
                    }
                }
                closeSheet(meeting, "MeetingParticipantsFragment", participants);
                return true;
            case "info":
                menu(meeting, R.id.menu_meeting_info);
                return true;
            case "share":
                menu(meeting, R.id.menu_share_meeting);
                Intent chooser = shadowOf(meeting).getNextStartedActivity();
                System.out.println("Shared: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
                return true;
            case "lock":
            case "unlock":
                menu(meeting, R.id.menu_lock_meeting);
                System.out.println("Meeting locked: " + MeetingController.getInstance().getMeetingRoom().getValue().getLockedMeetingSession());
                return true;
            case "join":
                MeetingService.join(MeetingController.getInstance().getMeetingId(), nameArg[1], UserRole.ATTENDEE);
                ShadowLooper.idleMainLooper();
                return true;
            case "record":
            case "stopRecording":
                menu(meeting, R.id.menu_record_meeting);
                return true;
            case "away":
                ActivityController<? extends Activity> screen = SCREENS.stream().filter(c -> c.get() == meeting).findFirst().get();
                screen.pause().stop();
                String[] nameText = nameArg[1].split(":", 2);
                String id = String.valueOf(MeetingController.getInstance().getMeetingId());
                MeetingService.postMessage(Long.parseLong(id), attendeeNamed(id, nameText[0]), nameText[1]);
                screen.restart().resume();
                meeting.findViewById(R.id.chat_button).performClick();
                closeSheet(meeting, "ChimeConversationFragment", sheet(meeting, "ChimeConversationFragment"));
                return true;
            default:
                return false;
        }
    }

    private static View sheet(Activity meeting, String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) ((FragmentActivity) meeting).getSupportFragmentManager().findFragmentByTag(tag))
                .requireDialog().getWindow().getDecorView();
    }

    /** Prints the sheet as it shows after the action, then closes it. */
    private static void closeSheet(Activity meeting, String tag, View sheet) {
        ShadowLooper.idleMainLooper();
        System.out.println(tag + ": " + AppRunner.visibleTexts(sheet));
        ((DialogFragment) ((FragmentActivity) meeting).getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the meeting screen's "More" menu and picks the item. */
    public static void menu(Activity meeting, int itemId) {
        meeting.findViewById(R.id.more_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Presses Leave and answers the dialog with the button (BUTTON_POSITIVE leaves, BUTTON_NEUTRAL ends for all). */
    public static void leaveDialog(Activity meeting, int button) {
        meeting.findViewById(R.id.end_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment leave = (DialogFragment) ((FragmentActivity) meeting).getSupportFragmentManager()
                .findFragmentByTag("LeaveMeetingFragment");
        ((AlertDialog) leave.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String attendeeNamed(String meetingId, String name) {
        for (String attendeeId : ChimeMedia.attendeeIds(meetingId)) {
            if (ChimeMedia.attendee(meetingId, attendeeId).info.getExternalUserId().equals(name)) {
                return attendeeId;
            }
        }
        throw new IllegalArgumentException("No attendee " + name + " in meeting " + meetingId);
    }

    /** Prints the media session of the meeting the app is in, as the Chime media service sees it. */
    public static void printSession(Activity meeting) {
        String meetingId = String.valueOf(MeetingController.getInstance().getMeetingId());
        DefaultAudioVideoFacade session = ChimeMedia.session(meetingId);
        if (session == null) {
            System.out.println("  media session: none (attendees in the meeting: " + ChimeMedia.attendeeIds(meetingId)
                    + ", ended for everyone " + MeetingService.terminations(Long.parseLong(meetingId)) + " times)");
            return;
        }
        System.out.println("  media session: muted " + session.isMuted() + ", video " + session.isLocalVideoOn()
                + ", camera " + session.getActiveCamera().getLabel() + ", audio " + session.getActiveAudioDevice().getLabel()
                + ", voice focus " + session.realtimeIsVoiceFocusEnabled() + ", attendees " + ChimeMedia.attendeeIds(meetingId));
    }
}
