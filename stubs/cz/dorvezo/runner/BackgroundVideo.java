// The run's part for one's own video with its background blurred or replaced (-Dbackground=blur
// or -Dbackground=image). No screen of the app chooses a background, so the run sets the
// meeting's own video source (MeetingController.localVideoSource) with the chosen processor, then
// joins a meeting from the meetings tab, turns the video on and plays the camera: a person (a
// bright figure) before a plain dark wall, handed frame by frame to the source's analyzer as
// CameraX hands a bound camera's frames.
package cz.dorvezo.runner;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.MeetingService;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.controller.camera.CameraVideoSource;
import cz.dorvezo.softphone.chime.controller.camera.processors.BackgroundBlurProcessor;
import cz.dorvezo.softphone.chime.controller.camera.processors.BackgroundReplacementProcessor;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class BackgroundVideo {
    private BackgroundVideo() {
    }

    public static void run(Activity home, String background) throws Exception {
        CameraVideoSource source = new CameraVideoSource(background.equals("image")
                ? new BackgroundReplacementProcessor() : new BackgroundBlurProcessor());
        MeetingController.getInstance().setLocalVideoSource(source);
        Meetings.playableSounds();
        long id = MeetingService.addRoom("owner-1", "Team sync", false);
        MeetingService.join(id, "Alice", UserRole.OWNER);
        Meetings.openMeetingsTab(home);
        Meetings.enterMeetingId(home, String.valueOf(id));
        Activity meeting = Meetings.startedMeeting(home).get();
        shadowOf(meeting.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        meeting.findViewById(R.id.video_button).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("== Own video on: " + MeetingController.getInstance().isVideoOn().getValue()
                + ", background " + background + "; the camera sends a frame");
        CameraFrame frame = new CameraFrame(person(), 270, 0);
        source.analyze(frame);
        // The processor works on its own threads: the run waits for it in real time.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("  frames sent to the meeting: " + ChimeMedia.session(String.valueOf(id)).getFramesSent()
                + ", camera frames given back: " + frame.closed);
    }

    /** A bright figure, head and shoulders, before a dark wall, as a front camera lying on its side sees it. */
    private static Bitmap person() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 40, 48));
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                boolean head = (x - 20) * (x - 20) + (y - 24) * (y - 24) < 100;
                boolean body = x >= 30 && Math.abs(y - 24) < 16;
                if (head || body) {
                    picture.setPixel(x, y, Color.rgb(230, 190, 160));
                }
            }
        }
        return picture;
    }
}
