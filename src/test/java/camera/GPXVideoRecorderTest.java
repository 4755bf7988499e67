/*
 * Checks GPXVideoRecorder under Robolectric, using a shadow H.264 encoder that copies each input
 * buffer to its output unchanged. Each check builds a recorder for a 16x8 frame at 30 fps writing
 * to a fresh temporary file, and calls startEncoders before anything else. It then feeds I420
 * frames and checks one of three things: the Result from finish, the file on disk, or that the
 * discard and failure paths remove the file.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class GPXVideoRecorderTest {

    /**
     * One 16x8 I420 frame is 16*8*3/2 = 192 bytes, and the shadow codec's input and output buffers
     * are sized to hold exactly that.
     */
    static final int W = 16;
    static final int H = 8;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String path;

    @Before
    public void setUp() throws Exception {
        // an H.264 encoder that hands its input on as output, as the host's MediaCodec shadow runs it
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(W * H * 3 / 2, W * H * 3 / 2, (in, out) -> out.put(in)));
        // Each check writes into its own TemporaryFolder, so no file carries over between checks.
        path = new File(tmp.getRoot(), "clip.mp4").getPath();
    }

    @Test
    public void encodesFramesIntoMp4AndReportsTheLastPts() {
        GPXVideoRecorder recorder = new GPXVideoRecorder(path, W, H, 30, 4000000, true, false);
        assertTrue(recorder.startEncoders());
        ByteBuffer i420 = ByteBuffer.allocate(W * H * 3 / 2);
        for (int i = 0; i < i420.capacity(); i++) {
            // The buffer is filled with its index modulo 256 so that the written frames are not
            // all zeros.
            i420.put(i, (byte) i);
        }
        recorder.encodeFrame(i420, 5_000_000L);
        recorder.encodeFrame(i420, 5_033_333L);
        recorder.encodeFrame(i420, 5_066_666L);
        assertEquals("the caller's buffer is rewound", 0, i420.position());

        GPXVideoRecorder.Result result = recorder.finish();

        // The reported time is the last frame's timestamp relative to the first, divided by 1000:
        // (5_066_666 - 5_000_000) / 1000 = 66.
        assertEquals(new GPXVideoRecorder.Result(path, 66L, W, H), result);
        // The shadow encoder passes frames through unchanged, so the file must hold at least three
        // raw frames, 576 bytes.
        assertTrue(new File(path).length() >= 3L * W * H * 3 / 2);
        assertNull("finishing twice gives nothing", recorder.finish());
    }

    /** A microphone that fails to initialise. */
    @Implements(AudioRecord.class)
    public static class ShadowUninitializedAudioRecord {
        @Implementation
        protected int getState() {
            // Makes every AudioRecord report itself uninitialised.
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = ShadowUninitializedAudioRecord.class)
    public void aMicrophoneThatFailsLeavesAVideoOnlyRecording() {
        // An AAC encoder is registered here, so the only thing that fails is the microphone, not
        // the encoder lookup.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        GPXVideoRecorder recorder = new GPXVideoRecorder(path, W, H, 30, 4000000, true, true);
        assertTrue(recorder.startEncoders());
        ByteBuffer i420 = ByteBuffer.allocate(W * H * 3 / 2);
        recorder.encodeFrame(i420, 5_000_000L);
        // the audio thread starts with the first frame and gives up at once
        recorder.joinAudioThread();
        // Frames sent after the audio thread has ended must still reach the file, and the Result
        // equals the one from the video-only run.
        recorder.encodeFrame(i420, 5_033_333L);
        recorder.encodeFrame(i420, 5_066_666L);

        assertEquals(new GPXVideoRecorder.Result(path, 66L, W, H), recorder.finish());
    }

    @Test
    public void finishWithoutFramesGivesNullAndDeletesTheFile() {
        GPXVideoRecorder recorder = new GPXVideoRecorder(path, W, H, 30, 4000000, true, false);
        assertTrue(recorder.startEncoders());
        // startEncoders creates the output file before any frame arrives.
        assertTrue(new File(path).exists());

        assertNull(recorder.finish());
        // With no frames, finish deletes the empty file as well as returning null.
        assertFalse(new File(path).exists());
    }

    @Test
    public void stopRecordingDiscardsWhatWasWritten() {
        GPXVideoRecorder recorder = new GPXVideoRecorder(path, W, H, 30, 4000000, true, false);
        assertTrue(recorder.startEncoders());
        recorder.encodeFrame(ByteBuffer.allocate(W * H * 3 / 2), 1_000L);

        // stopRecording deletes the partial file, and a later finish then has nothing to report.
        recorder.stopRecording();

        assertFalse(new File(path).exists());
        assertNull(recorder.finish());
    }

    @Test
    public void startFailsAndLeavesNoFileWhenTheMuxerCannotOpen() {
        // The parent directories do not exist, so opening the muxer at this path fails.
        String bad = new File(tmp.getRoot(), "missing/dir/clip.mp4").getPath();
        GPXVideoRecorder recorder = new GPXVideoRecorder(bad, W, H, 30, 4000000, true, false);

        assertFalse(recorder.startEncoders());
        assertFalse(new File(bad).exists());
    }
}
