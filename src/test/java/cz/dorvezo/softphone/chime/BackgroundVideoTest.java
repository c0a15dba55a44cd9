/*
 * Robolectric tests with native graphics check the meeting's background video effects. Camera
 * frames go through blur or background replacement, and the tests read pixels back from the frame
 * handed to the meeting. They also check how the blur processor treats a frame without an image,
 * and the mask mixing rule. After each test the meeting is ended, its screens are closed and the
 * local video source is cleared, so no test sees another's meeting.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame;

import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.runner.BackgroundVideo;
import cz.dorvezo.runner.CameraFrame;
import cz.dorvezo.runner.Meetings;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.controller.camera.appliers.RenderScriptMaskApplier;
import cz.dorvezo.softphone.chime.controller.camera.processors.BackgroundBlurProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundVideoTest {
    /** The camera's person (230, 190, 160) through its YUV frame. */
    private static final int PERSON = Color.rgb(231, 190, 161);

    @After
    public void leaveTheMeeting() {
        MeetingController.getInstance().endMeeting();
        Meetings.closeScreens();
        // Clearing the source last detaches the video source the test set up before the next test
        // starts a meeting.
        MeetingController.getInstance().setLocalVideoSource(null);
    }

    @Test
    public void theCameraFrameReachesTheMeetingWithThePersonKeptAndTheWallBlurred() throws Exception {
        VideoFrame sent = BackgroundVideo.run(AppRunner.startLauncher(), "blur");
        // The pixel at (450, 240) sits inside the person, so it passes through unchanged apart
        // from the YUV round trip. The pixel at (0, 0) is wall, so it comes out blurred.
        assertEquals(PERSON, BackgroundVideo.pixel(sent, 450, 240));
        assertEquals(Color.rgb(39, 40, 49), BackgroundVideo.pixel(sent, 0, 0));
        // By the shoulder, 21 of the 51 rows of the blur's box are the person's.
        assertEquals(Color.rgb(118, 101, 95), BackgroundVideo.pixel(sent, 450, 75));
    }

    @Test
    public void theCameraFrameReachesTheMeetingWithTheWallReplaced() throws Exception {
        VideoFrame sent = BackgroundVideo.run(AppRunner.startLauncher(), "image");
        // The person pixel is kept exactly as in the blur case, because only the background is
        // replaced.
        assertEquals(PERSON, BackgroundVideo.pixel(sent, 450, 240));
        // segmentation_bg.png's colour
        assertEquals(Color.rgb(46, 125, 50), BackgroundVideo.pixel(sent, 450, 75));
    }

    @Test
    public void aFrameWithoutImageGivesNoVideoAndGoesBackToTheCamera() {
        // With getImage returning null, the processor has no pixel data to work on.
        CameraFrame frame = new CameraFrame(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 270, 1) {
            @Override
            public Image getImage() {
                return null;
            }
        };
        // The sentinel starts out non-null, so the assertNull below only passes if the processor
        // actually called back with null, not if it never called back.
        VideoFrame[] given = {new VideoFrame(0, null)};
        new BackgroundBlurProcessor().processFrame(frame, videoFrame -> {
            given[0] = videoFrame;
            return Unit.INSTANCE;
        });
        assertNull(given[0]);
        // The frame is closed exactly once, which releases it back to the camera even though no
        // video was produced.
        assertEquals(1, frame.closed);
    }

    @Test
    public void maskKeepsThePersonAndShowsTheBackgroundAroundIt() {
        // Three RGBA pixels of four bytes each. The byte -1 is an alpha of 0xFF, and 200 needs a
        // byte cast because it is above 127.
        byte[] frame = {(byte) 200, (byte) 200, (byte) 200, -1, 100, 100, 100, -1, 100, 100, 100, -1};
        byte[] background = {0, 50, 0, -1, 0, 50, 0, -1, 0, 50, 0, -1};
        ByteBuffer output = ByteBuffer.allocate(12);
        // The mask gives one weight per pixel, for the frame against the background. Weight 1
        // keeps the frame pixel, 0 takes the background pixel, and 0.5 averages them.
        RenderScriptMaskApplier.Companion.applyMask(frame, background, new float[]{1f, 0f, 0.5f}, output);

        byte[] mixed = new byte[12];
        output.get(mixed);
        // For the third pixel the 0.5 weight gives 100·0.5+0·0.5 = 50 and 100·0.5+50·0.5 = 75 per
        // channel. Alpha stays at 0xFF.
        assertArrayEquals(new byte[]{(byte) 200, (byte) 200, (byte) 200, -1, 0, 50, 0, -1, 50, 75, 50, -1}, mixed);
    }
}
