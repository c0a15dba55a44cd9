package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.buffer.VideoFrameRGBABuffer;

import cz.dorvezo.runner.CameraFrame;
import cz.dorvezo.softphone.chime.controller.MeetingController;
import cz.dorvezo.softphone.chime.controller.camera.CameraVideoSource;
import cz.dorvezo.softphone.chime.controller.camera.appliers.RenderScriptMaskApplier;
import cz.dorvezo.softphone.chime.controller.camera.processors.BackgroundBlurProcessor;
import cz.dorvezo.softphone.chime.controller.camera.processors.FrameProcessor;
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class BackgroundVideoTest {
    static CameraFrame frame() {
        Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        return new CameraFrame(picture, 270, 1);
    }

    @Test
    public void ownVideoSendsEachCameraFrameAsTheProcessorTurnsIt() {
        MeetingController controller = MeetingController.getInstance();
        controller.initSession(RuntimeEnvironment.getApplication(),
                (MeetingController.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{MeetingController.Listener.class}, (proxy, method, args) -> null),
                new ChimeJoinMeetingInfo("1234567890", "eu-central-1", "self", "alice", "token"), null);
        List<ImageProxy> processed = new ArrayList<>();
        CameraVideoSource source = new CameraVideoSource(new FrameProcessor() {
            @Override
            public void processFrame(ImageProxy frame, Function1<? super VideoFrame, Unit> callback) {
                processed.add(frame);
                // The first frame gives a video frame, the second none.
                callback.invoke(processed.size() > 1 ? null : new VideoFrame(1,
                        new VideoFrameRGBABuffer(4, 2, ByteBuffer.allocate(32), 16, null)));
            }

            @Override
            public void destroy() {
            }
        });
        controller.setLocalVideoSource(source);
        controller.toggleVideo();
        CameraFrame first = frame();
        source.analyze(first);
        source.analyze(frame());

        assertEquals(first, processed.get(0));
        assertEquals(2, processed.size());
        assertEquals(1, ChimeMedia.session("1234567890").getFramesSent());
        controller.endMeeting();
        cz.dorvezo.runner.Meetings.closeScreens();
        controller.setLocalVideoSource(null);
    }

    @Test
    public void aFrameWithoutImageGivesNoVideoAndGoesBackToTheCamera() {
        CameraFrame frame = new CameraFrame(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 270, 1) {
            @Override
            public Image getImage() {
                return null;
            }
        };
        VideoFrame[] given = {new VideoFrame(0, null)};
        new BackgroundBlurProcessor().processFrame(frame, videoFrame -> {
            given[0] = videoFrame;
            return Unit.INSTANCE;
        });
        assertNull(given[0]);
        assertEquals(1, frame.closed);
    }

    @Test
    public void maskKeepsThePersonAndShowsTheBackgroundAroundIt() {
        byte[] frame = {(byte) 200, (byte) 200, (byte) 200, -1, 100, 100, 100, -1, 100, 100, 100, -1};
        byte[] background = {0, 50, 0, -1, 0, 50, 0, -1, 0, 50, 0, -1};
        ByteBuffer output = ByteBuffer.allocate(12);
        RenderScriptMaskApplier.Companion.applyMask(frame, background, new float[]{1f, 0f, 0.5f}, output);

        byte[] mixed = new byte[12];
        output.get(mixed);
        assertArrayEquals(new byte[]{(byte) 200, (byte) 200, (byte) 200, -1, 0, 50, 0, -1, 50, 75, 50, -1}, mixed);
    }
}
