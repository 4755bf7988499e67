/*
 * Drives one IR session through LivenessDetector.processFrame with drawn 640x480 bitmaps. It
 * checks the tips for no face and for face size, the warm-up, the scoring and IR cadence, the
 * time-out result, and the dropping of frames once the session is over. The same drawn face serves
 * as the IR frame throughout.
 */
package liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import facetrack.ModeConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import liveness.model.LivenessMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A whole session through LivenessDetector on drawn camera and IR frames. */
@RunWith(RobolectricTestRunner.class)
public class LivenessDetectorTest {

    /** A 640x480 dark frame with a skin-toned, finely textured face of the given size. */
    private static Bitmap frame(int faceWidth, int faceHeight) {
        int[] pixels = new int[640 * 480];
        Arrays.fill(pixels, 0xFF1E1E1E);
        // Seeded with the width, so equal sizes give identical pixels; each pixel varies by ±30
        // around one skin tone for texture.
        Random random = new Random(faceWidth);
        for (int y = 90; y < 90 + faceHeight; y++) {
            for (int x = 200; x < 200 + faceWidth; x++) {
                int d = random.nextInt(61) - 30;
                pixels[y * 640 + x] = 0xFF000000 | (200 + d) << 16 | (160 + d) << 8 | (130 + d);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 640, 0, 0, 640, 480);
        return bitmap;
    }

    @Test
    public void irSessionTipsTheFaceSizeAndReportsTheLivenessScore() {
        List<Integer> tips = new ArrayList<>();
        List<Object[]> results = new ArrayList<>();
        LivenessDetector detector = new LivenessDetector(RuntimeEnvironment.getApplication(),
                new ModeConfig(LivenessMode.IR, false, true), new TipsListener() {
            @Override
            public void onProcessTips(int code) {
                tips.add(code);
            }

            @Override
            public void onTimeCountDown(float progress) {
            }

            @Override
            public void onColorFlash(int color) {
            }

            @Override
            public void onLivenessDetected(float score, Bitmap bitmap) {
                results.add(new Object[]{score, bitmap});
            }
        });
        Bitmap ir = frame(240, 300);
        // The blank frame tips -3 and the 80x100 face tips -9; the 240x300 face, a second later by
        // lastTipTime, tips -10.
        detector.processFrame(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), ir);
        detector.processFrame(frame(80, 100), ir);
        detector.lastTipTime -= 1000;
        Bitmap good = frame(240, 300);
        detector.processFrame(good, ir);
        assertEquals(Arrays.asList(-3, -9, -10), tips);

        // Past the warm-up the fifth frame is scored and the seventh checks the IR frame's face.
        detector.startTime -= 445;
        // Frames 3 to 7 bring frameCount to 7. The IR frame holds a face, so its check adds no
        // tip, the score exceeds 0.85, and no result comes before the time-out.
        for (int k = 3; k <= 7; k++) {
            detector.processFrame(good, ir);
        }
        assertEquals(7, detector.frameCount);
        assertTrue(detector.score > 0.85f);
        assertEquals(Arrays.asList(-3, -9, -10), tips);
        assertTrue(results.isEmpty());
        assertFalse(detector.processing);

        // Once firstDetectTime is older than timeoutMs, the next frame reports the score with that
        // frame's bitmap.
        detector.firstDetectTime -= detector.timeoutMs + 1;
        Bitmap last = frame(240, 300);
        detector.processFrame(last, ir);
        assertEquals(1, results.size());
        assertEquals(detector.score, (float) results.get(0)[0], 0.0f);
        assertSame(last, results.get(0)[1]);

        // The session is over: later frames are dropped.
        detector.processFrame(good, ir);
        // The dropped frame still counts, making 8, but reports nothing.
        assertEquals(8, detector.frameCount);
        assertEquals(1, results.size());
    }
}
