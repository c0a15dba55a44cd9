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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer.VideoFrameRGBABuffer;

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

    /** Returns the last frame the meeting got. */
    public static VideoFrame run(Activity home, String background) throws Exception {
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
        DefaultAudioVideoFacade session = ChimeMedia.session(String.valueOf(id));
        // The processor works on its own threads: the run waits for it in real time.
        for (int i = 0; i < 100 && session.getFramesSent() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("  frames sent to the meeting: " + session.getFramesSent()
                + ", camera frames given back: " + frame.closed);
        VideoFrame sent = session.getLastFrameSent();
        if (sent != null) {
            System.out.println("  frame sent, " + sent.getBuffer().getWidth() + "x" + sent.getBuffer().getHeight()
                    + ": person (450,240) " + rgb(sent, 450, 240) + ", wall by the shoulder (450,75) "
                    + rgb(sent, 450, 75) + ", wall corner (0,0) " + rgb(sent, 0, 0) + "; the camera's wall rgb(40,40,48)");
        }
        return sent;
    }

    /** The colour of a pixel of a frame sent. */
    public static int pixel(VideoFrame frame, int x, int y) {
        VideoFrameRGBABuffer buffer = (VideoFrameRGBABuffer) frame.getBuffer();
        int at = y * buffer.getStride() + x * 4;
        return Color.rgb(buffer.getData().get(at) & 255, buffer.getData().get(at + 1) & 255, buffer.getData().get(at + 2) & 255);
    }

    private static String rgb(VideoFrame frame, int x, int y) {
        int color = pixel(frame, x, y);
        return "rgb(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")";
    }

    /** A bright figure, head and shoulders, before a dark wall, as a front camera lying on its side sees it. */
    public static Bitmap person() {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 40, 48));
        Canvas canvas = new Canvas(picture);
        Paint skin = new Paint();
        skin.setColor(Color.rgb(230, 190, 160));
        canvas.drawCircle(200, 240, 100, skin);
        canvas.drawRect(300, 80, 640, 400, skin);
        return picture;
    }
}
