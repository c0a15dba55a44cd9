/*
 * Robolectric tests of how MeetingController's roster, audio focus, pins and video tiles, and the
 * meeting screen's tiles, follow events reported by ChimeMedia and MeetingService. Most tests
 * begin in the meeting opened by MeetingTest.joinTeamSync. Each event is followed by idling the
 * main looper so that posted updates reach the LiveData and the views before they are checked. The
 * helpers read the static controller, so they see whichever meeting the running test is in. The
 * @After method ends that meeting and closes the screens.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.Meetings;
import cz.dorvezo.softphone.chime.controller.AttendeesUpdateInfo;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder;
import cz.dorvezo.softphone.chime.data.RosterAttendee;
import cz.dorvezo.softphone.chime.data.VideoStreamView;
import cz.dorvezo.softphone.chime.role.UserRole;
import cz.dorvezo.softphone.chime.widget.SignalIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

/** The roster's and the video tiles' changes as the session reports them (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class MeetingRosterTest {

    /** The meeting outlives its screen, as in the app's process; each test starts without one. */
    @After
    public void leaveTheMeeting() {
        cz.dorvezo.softphone.chime.controller.MeetingController.getInstance().endMeeting();
        cz.dorvezo.runner.Meetings.closeScreens();
    }


    /**
     * The controller is read once when the class loads, and every test and helper uses it.
     */
    private static final MeetingController controller = MeetingController.getInstance();

    /**
     * The id is passed as a string to each ChimeMedia call.
     */
    private static String id() {
        return String.valueOf(controller.getMeetingId());
    }

    /**
     * The current roster is searched for an exact name; the first match is returned, or null if
     * there is none.
     */
    private static String attendee(String name) {
        for (RosterAttendee attendee : controller.getCurrentRosterList()) {
            if (attendee.getAttendeeName().equals(name)) {
                return attendee.getAttendeeId();
            }
        }
        return null;
    }

    /**
     * Only the latest change is kept in the LiveData, so each check must follow the event it is
     * about and come before the next one.
     */
    private static AttendeesUpdateInfo lastRosterChange() {
        return controller.getChangedAttendees().getValue();
    }

    private static AttendeesUpdateInfo lastTileChange() {
        return controller.getChangedVideoTiles().getValue();
    }

    /** The tile of the attendee of this name in the meeting screen's list. */
    private static View tile(MeetingActivity meeting, String name) {
        RecyclerView list = meeting.findViewById(R.id.attendees_view);
        // Measuring and laying out the list at 1080 by 1920 makes the RecyclerView create its
        // child tiles; without this it has no children to search. Null is returned when no tile
        // shows the name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (AppRunner.visibleTexts(child).contains(name)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void anAttendeeJoiningIsAddedAndOneLeavingRemoved() throws Exception {
        MeetingActivity meeting = MeetingTest.joinTeamSync();
        java.util.List<ShadowMediaPlayer> sounds = new java.util.ArrayList<>();
        // MediaPlayers created while Carol joins are recorded, so the join sound can be counted.
        // The listener is cleared afterwards so that later players are not collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MeetingService.join(controller.getMeetingId(), "Carol", UserRole.ATTENDEE);
        ShadowLooper.idleMainLooper();
        ShadowMediaPlayer.setCreateListener(null);
        String carol = attendee("Carol");
        assertNotNull(carol);
        assertEquals("the join sound plays", 1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertEquals(Collections.singleton(carol), lastRosterChange().getAdded());
        // With Carol the participants label counts four.
        assertTrue(AppRunner.visibleTexts(meeting.getWindow().getDecorView()).contains("Participants (4)"));

        MeetingService.leave(controller.getMeetingId(), carol);
        ShadowLooper.idleMainLooper();
        assertNull(attendee("Carol"));
        assertEquals(Collections.singleton(carol), lastRosterChange().getRemoved());
        assertFalse(AppRunner.visibleTexts(meeting.getWindow().getDecorView()).contains("Carol"));
    }

    @Test
    public void muteVolumeAndSignalChangeTheAttendee() throws Exception {
        MeetingActivity meeting = MeetingTest.joinTeamSync();
        String bob = attendee("Bob");
        ChimeMedia.mute(id(), bob, true);
        ShadowLooper.idleMainLooper();
        assertTrue(controller.getCurrentRosterMap().get(bob).isMuted());
        assertTrue(lastRosterChange().getChanged().contains(bob));
        ImageView mic = tile(meeting, "Bob").findViewById(R.id.gallery_mic_view_audio);
        // A muted attendee's tile shows the mic icon.
        assertEquals(View.VISIBLE, mic.getVisibility());

        ChimeMedia.mute(id(), bob, false);
        ChimeMedia.speak(id(), bob, VolumeLevel.Medium);
        ShadowLooper.idleMainLooper();
        assertEquals(VolumeLevel.Medium, controller.getCurrentRosterMap().get(bob).getVolumeLevel());
        // Unmuting and speaking are idled together, so the single change reported names only Bob.
        assertEquals(Collections.singleton(bob), lastRosterChange().getChanged());

        ChimeMedia.signal(id(), bob, SignalStrength.Low);
        ShadowLooper.idleMainLooper();
        assertEquals(SignalStrength.Low, controller.getCurrentRosterMap().get(bob).getSignalStrength());
        SignalIndicatorView signal = tile(meeting, "Bob").findViewById(R.id.gallery_signal_indicator_view);
        assertEquals(View.VISIBLE, signal.getVisibility());
        assertEquals(SignalStrength.Low, signal.getShownStrength());
    }

    @Test
    public void theLoudestSpeakerTakesTheAudioFocus() throws Exception {
        MeetingActivity meeting = MeetingTest.joinTeamSync();
        String alice = attendee("Alice");
        String bob = attendee("Bob");
        ChimeMedia.speak(id(), alice, VolumeLevel.High);
        ShadowLooper.idleMainLooper();
        // A high volume gives Alice the focus and marks her as the active speaker.
        assertEquals(alice, controller.getAudioFocus().getValue().getFocusedId());
        assertTrue(controller.getCurrentRosterMap().get(alice).isActiveSpeaker());

        ChimeMedia.speak(id(), alice, VolumeLevel.NotSpeaking);
        ChimeMedia.speak(id(), bob, VolumeLevel.Low);
        ShadowLooper.idleMainLooper();
        // Once Alice stops, Bob takes the focus even at a low volume, and Alice is kept as the
        // previous focus. The highlight moves from her tile to his.
        assertEquals(bob, controller.getAudioFocus().getValue().getFocusedId());
        assertEquals(alice, controller.getAudioFocus().getValue().getPreviousFocusedId());
        assertFalse(controller.getCurrentRosterMap().get(alice).isActiveSpeaker());
        assertEquals(View.VISIBLE, tile(meeting, "Bob").findViewById(R.id.gallery_active_state_highlight).getVisibility());
        assertEquals(View.GONE, tile(meeting, "Alice").findViewById(R.id.gallery_active_state_highlight).getVisibility());
    }

    @Test
    public void pinningMovesThePinAndTheSpeakerViewFeaturesThePinned() throws Exception {
        MeetingActivity meeting = MeetingTest.joinTeamSync();
        String alice = attendee("Alice");
        String bob = attendee("Bob");
        meeting.onPinAttendeeClicked(alice, true);
        assertEquals(Collections.singleton(alice), lastRosterChange().getPinned());
        meeting.onPinAttendeeClicked(bob, true);
        // Pinning Bob reports both Alice, now unpinned, and Bob, so one pin at a time is kept.
        assertEquals(2, lastRosterChange().getPinned().size());
        assertFalse(controller.getCurrentRosterMap().get(alice).isPinned());
        assertTrue(controller.getCurrentRosterMap().get(bob).isPinned());
        Meetings.act(meeting, "speakerView");
        // In the speaker view the pinned attendee is the one featured.
        assertEquals("Bob", ((android.widget.TextView) meeting.findViewById(R.id.speaker_name_view)).getText().toString());
        meeting.onPinAttendeeClicked(bob, false);
        assertFalse(controller.getCurrentRosterMap().get(bob).isPinned());
    }

    @Test
    public void videoTilesAreAddedPausedAndRemoved() throws Exception {
        MeetingActivity meeting = MeetingTest.joinTeamSync();
        String alice = attendee("Alice");
        ChimeMedia.video(id(), alice, true);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton(alice), lastTileChange().getAdded());
        // A video that starts is found among the active videos.
        assertNotNull(controller.findActiveVideo(alice, MeetingViewBinder.VideoPriority.DEFAULT));
        assertEquals(View.VISIBLE, tile(meeting, "Alice").findViewById(R.id.gallery_video_tile_view).getVisibility());

        ChimeMedia.pauseVideo(id(), alice, true);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton(alice), lastTileChange().getChanged());
        // Pausing moves the tile from the active videos to the paused ones, and the tile's signal
        // indicator shows a low video signal.
        assertNull(controller.findActiveVideo(alice, MeetingViewBinder.VideoPriority.DEFAULT));
        assertNotNull(controller.findPausedVideo(alice, MeetingViewBinder.VideoPriority.DEFAULT));
        SignalIndicatorView signal = tile(meeting, "Alice").findViewById(R.id.gallery_signal_indicator_view);
        assertTrue(signal.getShowsLowVideoSignal());

        ChimeMedia.video(id(), alice, false);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton(alice), lastTileChange().getRemoved());
        // Stopping the video removes the tile, which is then found in neither set.
        assertNull(controller.findPausedVideo(alice, MeetingViewBinder.VideoPriority.DEFAULT));
    }

    /**
     * While a screen is shared in the speaker view the strip shows only the active speaker; the
     * moderator's menu on that tile is the active speaker's.
     */
    @Test
    public void theMenuOnTheActiveSpeakerTileIsTheActiveSpeakers() throws Exception {
        // An instant meeting is used so that the user can act as moderator on Alice and Bob. Alice
        // is muted, Bob speaks loudly, and Alice shares content under the attendee id with
        // "#content" appended.
        MeetingActivity meeting = (MeetingActivity) Meetings.join(AppRunner.startLauncher(), "instant");
        MeetingService.join(controller.getMeetingId(), "Alice", UserRole.ATTENDEE);
        MeetingService.join(controller.getMeetingId(), "Bob", UserRole.ATTENDEE);
        ShadowLooper.idleMainLooper();
        String alice = attendee("Alice");
        String bob = attendee("Bob");
        ChimeMedia.mute(id(), alice, true);
        ChimeMedia.speak(id(), bob, VolumeLevel.High);
        ChimeMedia.join(id(), alice + "#content", "Alice");
        ChimeMedia.video(id(), alice + "#content", true);
        ShadowLooper.idleMainLooper();
        Meetings.act(meeting, "speakerView");
        // The view type change is applied directly after switching to the speaker view, so the
        // strip is rebuilt before it is counted.
        meeting.onAttendeesViewTypeChanged();
        RecyclerView strip = meeting.findViewById(R.id.attendees_view);
        assertEquals(1, strip.getAdapter().getItemCount());

        View bobTile = tile(meeting, "Bob");
        // The platform's context menu builder is internal, so it is created by reflection with the
        // activity as its context.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(android.content.Context.class).newInstance(meeting);
        bobTile.createContextMenu(menu);
        boolean offersMute = false;
        for (int i = 0; i < menu.size(); i++) {
            // "Mute" is offered only for an unmuted attendee, so finding it shows the menu belongs
            // to Bob and not to the muted Alice.
            offersMute |= menu.getItem(i).getTitle().toString().equals("Mute");
        }
        assertTrue("the menu is Bob's, who is not muted", offersMute);
    }

    /** A tile's view laid out before its surface exists tells its listeners nothing. */
    @Test
    public void aVideoViewIsLaidOutBeforeItsSurfaceExists() {
        VideoStreamView view = new VideoStreamView(org.robolectric.RuntimeEnvironment.getApplication());
        // The listener's methods do nothing; the test passes if laying out the view throws
        // nothing.
        view.addOnSurfaceTextureListener(new VideoStreamView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(VideoStreamView v, android.graphics.SurfaceTexture s) {}
            public void onSurfaceTextureDestroyed(VideoStreamView v, android.graphics.SurfaceTexture s) {}
            public void onSurfaceTextureLaidOut(VideoStreamView v, android.graphics.SurfaceTexture s) {}
        });
        view.layout(0, 0, 640, 480);
    }
}
