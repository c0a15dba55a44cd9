/*
 * Exercises a joined meeting screen against a fake media session and meeting service. It covers
 * the attendee list, mic mute, the camera permission and video, a custom video source, the camera
 * switch and voice focus, audio routes, gallery and speaker views across recreation, leaving,
 * ending for all, remote and service endings, a failed start and the recording beep. Most tests
 * join a room that already has two attendees, act on the screen and idle the main looper. They
 * then compare the screen with the session the media fake keeps under the controller's meeting id.
 * The controller is a process-wide singleton, so teardown ends its meeting and closes the screens
 * before the next test.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoContentHint;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSink;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoSource;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer.VideoFrameRGBABuffer;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.Meetings;
import cz.dorvezo.softphone.chime.controller.DataMessageHandler;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder;
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.VideoStreamView;
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In the meeting (issue 13): attendees, own mic, camera, audio route, voice focus, views, leave or end. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /** The meeting outlives its screen, as in the app's process; each test starts without one. */
    @After
    public void leaveTheMeeting() {
        // The meeting is ended first; without this the next test would find itself still in a
        // meeting.
        cz.dorvezo.softphone.chime.controller.MeetingController.getInstance().endMeeting();
        cz.dorvezo.runner.Meetings.closeScreens();
    }


    /**
     * The same instance serves every call, so the helpers and assertions read the state the screen
     * changed.
     */
    static final MeetingController controller = MeetingController.getInstance();

    /** Joins another user's room with Alice and Bob in it from the meetings home. */
    static MeetingActivity joinTeamSync() throws Exception {
        Activity home = AppRunner.startLauncher();
        // The join string carries the room title and, after the colon, the attendees already in
        // the room.
        return (MeetingActivity) Meetings.join(home, "Team sync:Alice,Bob");
    }

    static String meetingId() {
        // The fake keys sessions by the id as a string, so the numeric id is converted.
        return String.valueOf(controller.getMeetingId());
    }

    static DefaultAudioVideoFacade session() {
        return ChimeMedia.session(meetingId());
    }

    static List<String> texts(Activity activity) {
        // Texts are read from the window's root, so every visible text of the screen is included.
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void theScreenShowsSelfAndTheAttendeesOfTheJoin() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        List<String> texts = texts(meeting);
        // Three participants: the two attendees from the join plus the user, shown under the
        // default name.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Team sync", "Alice", "Bob", "User", "Participants (3)")));
        assertTrue(session().isStarted());
        assertTrue(controller.getSelfAttendee().isSelf());
        // The session's attendee list includes self, hence three.
        assertEquals(3, ChimeMedia.attendeeIds(meetingId()).size());
    }

    @Test
    public void muteTogglesTheMicIconAndTheSession() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        Button mic = meeting.findViewById(R.id.mic_button);
        mic.performClick();
        // Idling runs the posted updates, so the button text and icon reflect the click.
        ShadowLooper.idleMainLooper();
        assertEquals("Unmute", mic.getText().toString());
        // The icon's drawable id is read from the tag, which the screen sets together with the
        // icon.
        assertEquals(R.drawable.ic_mic_muted_chime, mic.getTag());
        assertTrue(session().isMuted());
        assertTrue(controller.getSelfAttendee().isMuted());
        mic.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mute", mic.getText().toString());
        assertFalse(session().isMuted());
    }

    @Test
    public void videoAsksForTheCameraAndTurnsVideoOn() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        meeting.findViewById(R.id.video_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent asked = shadowOf(meeting.getApplication()).peekNextStartedActivity();
        // Without the camera permission the click only asks for it, so video stays off until the
        // request activity runs.
        assertEquals(Permission.RequestActivity.class.getName(), asked.getComponent().getClassName());
        assertFalse(session().isLocalVideoOn());
        // Running the started activities completes the request, after which video is turned on.
        AppRunner.runStartedActivities(meeting);
        ShadowLooper.idleMainLooper();
        assertTrue(session().isLocalVideoOn());
        assertEquals("Stop video", ((Button) meeting.findViewById(R.id.video_button)).getText().toString());
        // Self video is found at attendee priority once the local tile is registered.
        assertNotNull(controller.findActiveVideo(controller.getSelfAttendeeId(), MeetingViewBinder.VideoPriority.ATTENDEE));
    }

    @Test
    public void aVideoSourceSetOnTheControllerIsSentInPlaceOfTheCamera() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        List<VideoSink> sinks = new ArrayList<>();
        // A minimal source that records the sinks the session attaches, so the test can push
        // frames to them by hand.
        VideoSource source = new VideoSource() {
            @Override
            public void addVideoSink(VideoSink sink) {
                sinks.add(sink);
            }

            @Override
            public void removeVideoSink(VideoSink sink) {
                sinks.remove(sink);
            }

            @Override
            public VideoContentHint getContentHint() {
                return VideoContentHint.Motion;
            }
        };
        // Set before video is turned on, so the session takes this source instead of the camera.
        controller.setLocalVideoSource(source);
        // Granted up front, so the click turns video on directly instead of asking for the
        // permission.
        shadowOf(meeting.getApplication()).grantPermissions("android.permission.CAMERA");
        meeting.findViewById(R.id.video_button).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(source, session().getLocalVideoSource());
        // A 4 by 2 RGBA frame: 4 bytes a pixel give a 16-byte row stride, and two rows fill the 32
        // bytes.
        VideoFrame frame = new VideoFrame(1, new VideoFrameRGBABuffer(4, 2, ByteBuffer.allocateDirect(32), 16, null));
        // The loop iterates a copy, so a sink that adds or removes itself during delivery doesn't
        // break it.
        for (VideoSink sink : new ArrayList<>(sinks)) {
            sink.onVideoFrameReceived(frame);
        }
        // One frame pushed means one frame sent; the self tile also receives it, with width 4.
        assertEquals(1, session().getFramesSent());
        VideoStreamView selfTile = AppRunner.find(meeting.findViewById(R.id.attendees_view), VideoStreamView.class);
        assertEquals(4, selfTile.getLastFrameWidth());
        // Cleared because the controller outlives the test and would otherwise keep this source
        // for later tests.
        controller.setLocalVideoSource(null);
    }

    @Test
    public void switchCameraAndVoiceFocusWorkTheSession() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        shadowOf(meeting.getApplication()).grantPermissions("android.permission.CAMERA");
        // Video is started first, so the camera switch has an active camera to change.
        Meetings.act(meeting, "video");
        Meetings.act(meeting, "switchCamera");
        assertEquals(MediaDeviceType.VIDEO_BACK_CAMERA, session().getActiveCamera().getType());
        Meetings.act(meeting, "voiceFocus");
        assertTrue(session().realtimeIsVoiceFocusEnabled());
        assertTrue(controller.isVoiceFocusEnabled().getValue());
    }

    @Test
    public void switchingAudioChangesTheRouteText() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        TextView route = meeting.findViewById(R.id.audio_route_view);
        // The route label is set after a delay, so a second is idled before it is read.
        AppRunner.idleFor(1000);
        // With two routes the label names the route the button switches to, and after the switch
        // it names the other one.
        assertEquals("Switch audio to Phone", route.getText().toString());
        Meetings.act(meeting, "audio");
        AppRunner.idleFor(1000);
        assertEquals(MediaDeviceType.AUDIO_HANDSET, session().getActiveAudioDevice().getType());
        assertEquals("Switch audio to Speaker", route.getText().toString());
    }

    @Test
    public void withMoreThanTwoRoutesTheRouteIsPicked() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        AudioManager audio = meeting.getSystemService(AudioManager.class);
        List<AudioDeviceInfo> devices = new ArrayList<>();
        // Three outputs make the route button open a picker instead of toggling.
        for (int type : new int[]{AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
                AudioDeviceInfo.TYPE_WIRED_HEADSET}) {
            devices.add(AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        }
        shadowOf(audio).setOutputDevices(devices);
        Meetings.act(meeting, "audio");
        DialogFragment picker = (DialogFragment) meeting.getSupportFragmentManager().findFragmentByTag("ChimeAudioRouteDialogFragment");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // Position 2 is the third entry, which the assertion below expects to be the wired
        // headset.
        shadowOf(dialog.getListView()).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals(MediaDeviceType.AUDIO_WIRED_HEADSET, session().getActiveAudioDevice().getType());
        AppRunner.idleFor(1000);
        // With more than two routes the label names none of them.
        assertEquals("Switch audio", ((TextView) meeting.findViewById(R.id.audio_route_view)).getText().toString());
    }

    @Test
    public void galleryAndSpeakerViewsSwitchAndTheViewSurvivesRecreation() throws Exception {
        // The activity controller is kept so the screen can be recreated as on a configuration
        // change.
        ActivityController<? extends Activity> screen = Meetings.joinScreen(AppRunner.startLauncher(), "Team sync:Alice,Bob");
        MeetingActivity meeting = (MeetingActivity) screen.get();
        assertEquals(View.GONE, meeting.findViewById(R.id.speaker_featured_view).getVisibility());
        // One attendee is made the active speaker first, so the speaker view has someone to
        // feature.
        Meetings.act(meeting, "speak:Bob");
        Meetings.act(meeting, "speakerView");
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.speaker_featured_view).getVisibility());
        assertEquals("Bob", ((TextView) meeting.findViewById(R.id.speaker_name_view)).getText().toString());

        // Recreation gives a new activity instance, hence the fresh get below; the featured view
        // and the session must carry over.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        meeting = (MeetingActivity) screen.get();
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.speaker_featured_view).getVisibility());
        assertTrue(session().isStarted());
        assertTrue(texts(meeting).toString(), texts(meeting).contains("Alice"));

        Meetings.act(meeting, "galleryView");
        assertEquals(View.GONE, meeting.findViewById(R.id.speaker_featured_view).getVisibility());
    }

    @Test
    public void leaveEndsTheSessionAndFinishes() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        String self = controller.getSelfAttendeeId();
        String id = meetingId();
        Meetings.act(meeting, "leave");
        assertTrue(meeting.isFinishing());
        assertFalse(controller.isInMeeting().getValue());
        // Leaving drops the session and removes only self, so the two other attendees stay; no
        // termination reaches the service.
        assertEquals(null, ChimeMedia.session(id));
        assertFalse(ChimeMedia.attendeeIds(id).contains(self));
        assertEquals(2, ChimeMedia.attendeeIds(id).size());
        assertEquals(0, MeetingService.terminations(Long.parseLong(id)));
    }

    @Test
    public void endForEveryoneTellsTheServiceAndEnds() throws Exception {
        // An instant meeting starts with self only, so one attendee is added through the service
        // before ending.
        MeetingActivity meeting = (MeetingActivity) Meetings.join(AppRunner.startLauncher(), "instant");
        String id = meetingId();
        MeetingService.join(Long.parseLong(id), "Alice", UserRole.ATTENDEE);
        ShadowLooper.idleMainLooper();
        Meetings.act(meeting, "endForAll");
        assertTrue(meeting.isFinishing());
        // Ending for all records one termination, clears every attendee and sends the terminate
        // topic as the first data message.
        assertEquals(1, MeetingService.terminations(Long.parseLong(id)));
        assertTrue(ChimeMedia.attendeeIds(id).isEmpty());
        assertEquals(DataMessageHandler.TOPIC_TERMINATE_MEETING, ChimeMedia.messages(id).get(0).getTopic());
    }

    @Test
    public void aMeetingEndedByItsOwnerEndsHere() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        // The first attendee id is used as the sender; the payload's owner role shows as "(owner)"
        // in the toast.
        String alice = ChimeMedia.attendeeIds(meetingId()).get(0);
        ChimeMedia.sendDataMessage(meetingId(), alice, DataMessageHandler.TOPIC_TERMINATE_MEETING,
                "{\"name\":\"Alice\",\"role\":\"OWNER\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("Alice (owner) ended the meeting for everyone", ShadowToast.getTextOfLatestToast());
        assertTrue(meeting.isFinishing());
        assertFalse(controller.isInMeeting().getValue());
    }

    @Test
    public void aSessionTheServiceEndsEndsTheScreen() throws Exception {
        MeetingActivity meeting = joinTeamSync();
        // The session is ended on the media side, not through the screen, and must still finish
        // the screen with the lost-audio toast.
        ChimeMedia.end(meetingId());
        ShadowLooper.idleMainLooper();
        assertEquals("The meeting's audio was lost", ShadowToast.getTextOfLatestToast());
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void aMeetingEndedBeforeItsSessionStartsShowsTheStartError() throws Exception {
        // The "ended" join gives a meeting that ends before its session starts, so the screen
        // finishes with the start error and no meeting stays active.
        MeetingActivity meeting = (MeetingActivity) Meetings.join(AppRunner.startLauncher(), "ended");
        assertEquals("The meeting could not be started", ShadowToast.getTextOfLatestToast());
        assertTrue(meeting.isFinishing());
        assertFalse(controller.isInMeeting().getValue());
    }

    /** Joining while a recording runs: muted while the beep plays, unmuted after it (unless joining muted). */
    @Test
    public void joiningARecordedMeetingMutesForTheBeepOnly() throws Exception {
        // Lets the beep be played in the test environment.
        Meetings.playableSounds();
        Activity home = AppRunner.startLauncher();
        long id = MeetingService.addRoom("owner-1", "Recorded", false);
        // The join result and room are stored through static holders, because the lambda can
        // capture only effectively final variables.
        ChimeMeetingHandler.getInstance().joinMeeting(id, (info, room, attendees, status) -> {
            joined[0] = info;
            joinedRoom[0] = room;
            return kotlin.Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        // The room is rebuilt for the screen, keeping the password requirement from the joined
        // room.
        ChimeMeetingRoom recorded = new ChimeMeetingRoom(id, 1, "Recorded", "", 0, "", joinedRoom[0].getPasswordRequired(),
                new String[0], false, UserRole.ATTENDEE, false, false, "owner-1", "");
        Intent intent = new Intent(home, MeetingActivity.class)
                .putExtra(MeetingActivity.EXTRA_MEETING_JOIN_RESPONSE, joined[0])
                .putExtra(MeetingActivity.EXTRA_MEETING_DATA_INFO, recorded)
                .putExtra(MeetingActivity.EXTRA_MEETING_SELF_USER_ID, "1")
                .putParcelableArrayListExtra(MeetingActivity.EXTRA_MEETING_ATTENDEES, new ArrayList<ChimeMeetingAttendee>());
        // The screen is built straight from the intent extras, bypassing the home screen's join
        // path.
        Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Right after setup the mic is held muted while the beep plays; a second later it is
        // unmuted, both in the session and in the controller.
        assertTrue(session().isMuted());
        AppRunner.idleFor(1000);
        assertFalse(session().isMuted());
        assertFalse(controller.isMicMuted().getValue());
    }

    /**
     * One-element holders, written by the join callback and read right after idling.
     */
    private static final ChimeJoinMeetingInfo[] joined = new ChimeJoinMeetingInfo[1];
    private static final ChimeMeetingRoom[] joinedRoom = new ChimeMeetingRoom[1];
}
