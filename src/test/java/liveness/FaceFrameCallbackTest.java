/*
 * Robolectric tests of the per-frame rules a liveness session applies when FaceFrameCallback is
 * fed Face values. They cover missing-face counting, face-size and many-face tips, the silent
 * score and IR check cadence, the five motion actions, time-outs, the colour-flash check and how a
 * session ends. start builds a new LivenessDetector and FaceFrameCallback for each session, and
 * the TipsListener only appends to the tips, countdowns, flashes and results lists. Tests set
 * detector fields such as actions, startTime, lastTipTime, lockStart and firstDetectTime directly
 * to choose an action or skip waiting. ModeConfig.speed is static, so startMotion sets it every
 * time.
 */
package liveness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

import facetrack.ModeConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import liveness.model.DetectSpeed;
import liveness.model.LivenessMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The per-frame rules of a session, fed with Face values as a caller of FaceFrameCallback may. */
@RunWith(RobolectricTestRunner.class)
public class FaceFrameCallbackTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> tips = new ArrayList<>();
    private final List<Integer> flashes = new ArrayList<>();
    private final List<Float> countdowns = new ArrayList<>();
    private final List<Object[]> results = new ArrayList<>();
    /**
     * The 400x400 camera frame shared by every call; some tests paint it before use.
     */
    private final Bitmap frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    private LivenessDetector detector;
    private FaceFrameCallback callback;

    private void start(LivenessMode mode, boolean trackMissingFace, boolean requireLiveness, Bitmap irFrame) {
        detector = new LivenessDetector(context, new ModeConfig(mode, trackMissingFace, requireLiveness), new TipsListener() {
            @Override
            public void onProcessTips(int code) {
                tips.add(code);
            }

            @Override
            public void onTimeCountDown(float progress) {
                countdowns.add(progress);
            }

            @Override
            public void onColorFlash(int color) {
                flashes.add(color);
            }

            @Override
            public void onLivenessDetected(float score, Bitmap bitmap) {
                results.add(new Object[]{score, bitmap});
            }
        });
        // irFrame may be null, which the IR tests use to reach the path without an IR frame.
        callback = new FaceFrameCallback(detector, frame, irFrame);
    }

    private void startMotion(int action, DetectSpeed speed) {
        start(LivenessMode.MOTION, false, false, null);
        // Action codes as these tests use them: 1 mouth, 2 smile, 3 blink, 4 shake, 5 nod.
        detector.actions = new int[]{action};
        detector.actionCount = 1;
        // speedLevel is 0 for FAST and 1 otherwise, kept in step with the static ModeConfig.speed.
        detector.speedLevel = speed == DetectSpeed.FAST ? 0 : 1;
        ModeConfig.speed = speed;
    }

    private static Face face(int width, Float smile, Float eyes, float pitch, float yaw, List<FaceContour> contours) {
        // A square box at (100, 100) with side width; both eye probabilities take the same value,
        // and a null smile or eyes passes no probability.
        return new Face(new Rect(100, 100, 100 + width, 100 + width), contours, smile, eyes, eyes, pitch, yaw);
    }

    private static Face sized(int width) {
        return face(width, null, null, 0f, 0f, null);
    }

    private static Face smile(float smile) {
        return face(200, smile, null, 0f, 0f, null);
    }

    private static Face eyes(float eyes, float yaw) {
        return face(200, null, eyes, 0f, yaw, null);
    }

    private static Face pose(float pitch, float yaw) {
        return face(200, null, null, pitch, yaw, null);
    }

    /** Lips whose middle points are gap px apart (upper lip bottom at y 250). */
    private static Face mouth(float gap) {
        List<PointF> upper = Arrays.asList(new PointF(180, 250), new PointF(200, 250), new PointF(220, 250));
        List<PointF> lower = Arrays.asList(new PointF(180, 250 + gap), new PointF(200, 250 + gap), new PointF(220, 250 + gap));
        // Contour types 9 and 10 carry the upper and lower lip points; the other helpers pass null
        // contours.
        return face(200, null, null, 0f, 0f, Arrays.asList(new FaceContour(9, upper), new FaceContour(10, lower)));
    }

    /** The tips other than the size tip -10 that every test face gets once a second. */
    private List<Integer> nonSizeTips() {
        List<Integer> rest = new ArrayList<>(tips);
        rest.removeIf(code -> code == -10);
        return rest;
    }

    /** Feeds the faces one frame each and tells whether the action passed by the last of them. */
    private boolean passes(Face... faces) {
        for (Face face : faces) {
            callback.onFaceProcessed(face, frame, 1);
        }
        // actionIndex 1 means the first action passed; with two actions it only tells about the
        // first.
        return detector.actionIndex == 1;
    }

    @Test
    public void missingFacesEndTheSessionOnTheSecondCountedMiss() {
        start(LivenessMode.NONE, false, false, null);
        callback.onFaceProcessed(null, frame, 0);
        callback.onFaceProcessed(null, frame, 0);
        // Not tracked before the session starts: no count, no end.
        assertEquals(Arrays.asList(-3, -3), tips);
        assertFalse(detector.livenessDone);

        // One face starts tracking; its size tip is then cleared so only the misses are compared.
        callback.onFaceProcessed(sized(200), frame, 1);
        tips.clear();
        callback.onFaceProcessed(null, frame, 0);
        assertFalse(detector.livenessDone);
        callback.onFaceProcessed(null, frame, 0);
        // The first counted miss tips -3; the second tips -7 and ends the session.
        assertEquals(Arrays.asList(-3, -7), tips);
        assertTrue(detector.livenessDone);

        tips.clear();
        // With trackMissingFace set, misses count even before any face, so two misses end the
        // session at once.
        start(LivenessMode.NONE, true, false, null);
        callback.onFaceProcessed(null, frame, 0);
        callback.onFaceProcessed(null, frame, 0);
        assertEquals(Arrays.asList(-3, -7), tips);
    }

    @Test
    public void sizeTipsAtMostOnceASecondAndManyFacesEveryFrame() {
        start(LivenessMode.NONE, false, false, null);
        // Trace: 189 px is below the range and tips -9; 401 px is above it but silent, because a
        // tip went out less than a second before.
        callback.onFaceProcessed(sized(189), frame, 1);
        callback.onFaceProcessed(sized(401), frame, 1);
        assertEquals(Arrays.asList(-9), tips);

        // Moving lastTipTime back a second lets the next size tip through, so 401 tips -8. Then
        // 190 is in range and tips -10, and the two-face count adds -12. 400 gets only -12,
        // because the size tip is held back again while the many-face tip goes out every frame.
        detector.lastTipTime -= 1000;
        callback.onFaceProcessed(sized(401), frame, 1);
        detector.lastTipTime -= 1000;
        callback.onFaceProcessed(sized(190), frame, 2);
        callback.onFaceProcessed(sized(400), frame, 2);
        assertEquals(Arrays.asList(-9, -8, -10, -12, -12), tips);
    }

    @Test
    public void silentScoreEveryFifthFrameAndIrCheckEverySeventhAfterWarmUp() {
        // A textured face scores, an IR frame without a face fails the IR check.
        for (int y = 100; y < 300; y++) {
            for (int x = 100; x < 300; x++) {
                // Greys 0xB0 and 0xB4 alternate by pixel parity, filling the face box from (100,
                // 100) to (300, 300) with a fine checkerboard.
                frame.setPixel(x, y, ((x + y) & 1) == 0 ? 0xFFB0B0B0 : 0xFFB4B4B4);
            }
        }
        start(LivenessMode.IR, false, false, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Moves the start back so the warm-up is over before the first frame.
        detector.startTime = System.currentTimeMillis() - 445;
        for (int k = 1; k <= 4; k++) {
            callback.onFaceProcessed(sized(200), frame, 1);
        }
        // Frames 1 to 4 are not scored; the fifth is, giving a value between 0.5 and 1 rounded to
        // three decimals.
        assertEquals(0.0f, detector.score, 0.0f);
        callback.onFaceProcessed(sized(200), frame, 1);
        float score = detector.score;
        assertTrue(score > 0.5f && score < 1.0f);
        assertEquals(Math.round(score * 1000) / 1000.0f, score, 0.0f);
        // The sixth frame does no IR check; the seventh checks the blank IR frame, finds no face,
        // tips -30 once and zeroes the score.
        callback.onFaceProcessed(sized(200), frame, 1);
        assertFalse(tips.contains(-30));
        callback.onFaceProcessed(sized(200), frame, 1);
        assertEquals(1, tips.stream().filter(code -> code == -30).count());
        assertEquals(0.0f, detector.score, 0.0f);

        // In IR mode without an IR frame each check tells -30 instead.
        tips.clear();
        start(LivenessMode.IR, false, false, null);
        detector.startTime = System.currentTimeMillis() - 445;
        // frameCount 6 makes the next frame the seventh, the one with the IR check.
        detector.frameCount = 6;
        callback.onFaceProcessed(sized(200), frame, 1);
        assertTrue(tips.contains(-30));
    }

    @Test
    public void mouthPassesOnAClosedThenOpenGap() {
        startMotion(1, DetectSpeed.FAST);
        // A frame without lips is skipped; 3 and 8 px swing only 5 px.
        assertFalse(passes(face(200, null, null, 0f, 0f, null), mouth(3), mouth(8)));
        // A gap of 13 after the earlier 3 is a 10 px swing and passes; the tips are the prompt 1
        // and 20 for the pass, and the samples are cleared.
        assertTrue(passes(mouth(13)));
        assertEquals(Arrays.asList(1, 20), nonSizeTips());
        assertTrue(detector.samples.isEmpty());
    }

    @Test
    public void smileNeedsAHighProbabilityAndAFastOnlyNarrowRange() {
        startMotion(2, DetectSpeed.FAST);
        // FAST: 0.6 and 0.69 fail, 0.75 passes.
        assertFalse(passes(smile(0.6f), smile(0.69f)));
        assertTrue(passes(smile(0.75f)));

        startMotion(2, DetectSpeed.ACCURATE);
        // ACCURATE: 0.75 and 0.81 fail as well, and only 0.85 passes.
        assertFalse(passes(smile(0.6f), smile(0.75f), smile(0.81f)));
        assertTrue(passes(smile(0.85f)));
    }

    @Test
    public void blinkCountsFrontalEyesOnly() {
        startMotion(3, DetectSpeed.FAST);
        // The turned head drops the open eyes sampled before it.
        assertFalse(passes(eyes(0.8f, 0f), eyes(0.19f, 12f), eyes(0.19f, 0f)));
        // Open 0.8 after the frontal closed 0.19 completes the blink at FAST.
        assertTrue(passes(eyes(0.8f, 0f)));

        startMotion(3, DetectSpeed.ACCURATE);
        // ACCURATE: open 0.8 then closed 0.19 is not yet a pass; reopening to 0.9 is.
        assertFalse(passes(eyes(0.8f, 0f), eyes(0.19f, 0f)));
        assertTrue(passes(eyes(0.9f, 0f)));
    }

    @Test
    public void shakeNeedsBothSidesWithoutALevelFrameBetween() {
        startMotion(4, DetectSpeed.FAST);
        // Yaw -11 to 11 with a level 2 between does not pass; 11 straight to -11 then does.
        assertFalse(passes(pose(0f, -11f), pose(0f, 2f), pose(0f, 11f)));
        assertTrue(passes(pose(0f, -11f)));

        startMotion(4, DetectSpeed.ACCURATE);
        // Yaw of ±7 held for two frames each falls short at ACCURATE but passes at FAST.
        assertFalse(passes(pose(0f, -7f), pose(0f, -7f), pose(0f, 7f), pose(0f, 7f)));
        startMotion(4, DetectSpeed.FAST);
        assertTrue(passes(pose(0f, -7f), pose(0f, -7f), pose(0f, 7f), pose(0f, 7f)));
    }

    @Test
    public void nodNeedsUpAndDownWithinTheRange() {
        startMotion(5, DetectSpeed.FAST);
        // Pitch 5, 2.5, -6 gives no pass; -6 straight to 5 does.
        assertFalse(passes(pose(5f, 0f), pose(2.5f, 0f), pose(-6f, 0f)));
        assertTrue(passes(pose(5f, 0f)));

        startMotion(5, DetectSpeed.ACCURATE);
        // A 6.5 to -4.2 swing passes at FAST but not at ACCURATE.
        assertFalse(passes(pose(6.5f, 0f), pose(-4.2f, 0f)));
        startMotion(5, DetectSpeed.FAST);
        assertTrue(passes(pose(6.5f, 0f), pose(-4.2f, 0f)));
    }

    @Test
    public void actionsArePromptedInTurnAndTheLastPassVibratesAndStartsTheFlash() {
        start(LivenessMode.COLOR_FLASH_MOTION, false, false, null);
        detector.actions = new int[]{4, 5};
        detector.actionCount = 2;
        // The shake from -11 to 11 passes action 4 and the nod from 9.5 to -7.5 passes action 5;
        // each is prompted in turn, and 20 follows the last.
        passes(pose(0f, -11f), pose(0f, 11f), pose(9.5f, 0f), pose(-7.5f, 0f));
        assertEquals(Arrays.asList(4, 5, 20), nonSizeTips());
        // The last pass drives the countdown to 1.0, shows the first colour of colorSequence and
        // vibrates with the 100/200 ms pattern.
        assertEquals(1.0f, countdowns.get(countdowns.size() - 1), 0.0f);
        assertEquals(Arrays.asList(detector.colorSequence[0]), flashes);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100L, 200L, 100L, 200L}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void timeOutTipsAreSentOnce() {
        startMotion(4, DetectSpeed.FAST);
        // 16 s after the start the tips are -2, then 21, then the prompt 4; the first countdown is
        // 1.0 and the next is above it.
        detector.startTime = System.currentTimeMillis() - 16000;
        passes(pose(0f, 0f), pose(0f, 0f));
        assertEquals(Arrays.asList(-2, 21, 4), nonSizeTips());
        assertEquals(1.0f, countdowns.get(0), 0.0f);
        assertTrue(countdowns.get(1) > 1.0f);

        tips.clear();
        startMotion(4, DetectSpeed.FAST);
        // An already finished session at 15 s gives neither time-out tip, only the prompt.
        detector.livenessDone = true;
        detector.startTime = System.currentTimeMillis() - 15000;
        passes(pose(0f, 0f));
        assertEquals(Arrays.asList(4), nonSizeTips());
    }

    /** Runs a colour session whose face shows rgb[k] at capture k, in light of lux; checks the lock. */
    private void flash(int[][] rgb, float lux) {
        List<String> statuses = new ArrayList<>();
        // Collects the status type of each app-status broadcast so the lock and unlock can be
        // checked.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(intent.getStringExtra("extra_status_type"));
            }
        }, new IntentFilter("com.myapp.action.APP_STATUS_CHANGE"));
        start(LivenessMode.COLOR_FLASH, false, false, null);
        // Built by reflection with a single value, the lux reading, and handed to the detector's
        // brightness meter.
        SensorEvent light = ReflectionHelpers.callConstructor(SensorEvent.class,
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        light.values[0] = lux;
        detector.brightnessMeter.onSensorChanged(light);
        detector.score = 0.9f;
        // Keeps the silent scorer from replacing the score above.
        detector.frameInterval = 1000;
        // One face frame before the captures, then one frame per row of rgb.
        callback.onFaceProcessed(sized(200), frame, 1);
        for (int[] c : rgb) {
            // Moving lockStart back a second lets each frame count as the capture for the colour
            // then shown.
            detector.lockStart -= 1000;
            // Fills the whole frame with the opaque rgb colour, so the face box reads that colour.
            frame.eraseColor(0xFF000000 | c[0] << 16 | c[1] << 8 | c[2]);
            callback.onFaceProcessed(sized(200), frame, 1);
        }
        callback.onFaceProcessed(sized(200), frame, 1);
        // The broadcasts are delivered on the main looper, so it is idled before the statuses are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("type_lock", "type_unlock"), statuses);
    }

    @Test
    public void colourFlashPassesWhenEachColourLiftsItsChannel() {
        // Rows are the captures under the first colour, then black, red, green and blue; red,
        // green and blue each lift their own channel above the black row {100, 80, 70}.
        int[][] lit = {{150, 120, 100}, {100, 80, 70}, {160, 80, 70}, {100, 130, 70}, {100, 80, 120}};
        flash(lit, 300f);
        // 25 then 22 for the pass; the session stays open with hue 0.995.
        assertEquals(Arrays.asList(25, 22), nonSizeTips());
        assertFalse(detector.livenessDone);
        assertEquals(0.995f, detector.hue, 0.0001f);
        // The colours after the first, then the flash switched off.
        assertEquals(Arrays.asList(-16777216, -65536, -16711936, -16776961, -1), flashes);
        // Once scored, later frames only switch the flash off.
        callback.onFaceProcessed(sized(200), frame, 1);
        assertEquals(Arrays.asList(25, 22), nonSizeTips());
        assertEquals(Arrays.asList(-1, -1), flashes.subList(4, 6));
    }

    @Test
    public void colourFlashFailsOnAWeakChannelByAmbientLight() {
        // The red frame's red is below the blue frame's: a screen, not a lit face.
        int[][] weak = {{150, 120, 100}, {100, 80, 70}, {120, 80, 70}, {100, 130, 70}, {150, 80, 120}};
        // The red frame's red of 120 against the blue frame's 150 gives hue 0.01; at 300 lux the
        // last tip is 23 and the session ends.
        flash(weak, 300f);
        assertEquals(0.01f, detector.hue, 0.0f);
        assertEquals(23, (int) tips.get(tips.size() - 1));
        assertTrue(detector.livenessDone);

        tips.clear();
        // The same captures at 600 lux end with 24 instead, so the light level picks the failure
        // tip.
        flash(weak, 600f);
        assertEquals(24, (int) tips.get(tips.size() - 1));

        // No colour lifts its channel above the black frame's: a screen or photo throws no light back.
        tips.clear();
        int[][] flat = {{100, 80, 70}, {100, 80, 70}, {100, 80, 70}, {100, 80, 70}, {100, 80, 70}};
        flash(flat, 300f);
        // Equal rows give hue 0.1 and, at 300 lux, tip 23.
        assertEquals(0.1f, detector.hue, 0.0f);
        assertEquals(23, (int) tips.get(tips.size() - 1));
        assertTrue(detector.livenessDone);
    }

    @Test
    public void sessionEndsAsTheModeAndRequireLivenessSay() {
        Bitmap crop = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);
        start(LivenessMode.NONE, false, true, null);
        // NONE with requireLiveness: the first face frame reports score 0 with the crop, and the
        // second adds nothing.
        callback.onFaceFrame(sized(200), crop);
        callback.onFaceFrame(sized(200), crop);
        assertEquals(1, results.size());
        assertEquals(0.0f, (float) results.get(0)[0], 0.0f);
        assertSame(crop, results.get(0)[1]);

        results.clear();
        start(LivenessMode.IR, false, true, null);
        detector.score = 0.912f;
        callback.onFaceFrame(sized(200), crop);
        // IR: nothing is reported until firstDetectTime is more than timeoutMs old. Then the
        // stored 0.912 is reported once with the camera frame, not the crop, and processing is
        // off.
        detector.firstDetectTime -= detector.timeoutMs + 1;
        callback.onFaceFrame(sized(200), crop);
        callback.onFaceFrame(sized(200), crop);
        assertEquals(1, results.size());
        assertEquals(0.912f, (float) results.get(0)[0], 0.0f);
        assertSame(frame, results.get(0)[1]);
        assertFalse(detector.processing);

        results.clear();
        start(LivenessMode.IR, false, false, null);
        detector.score = 0.912f;
        // Without requireLiveness, the time-out reports score 0 and ends the session.
        callback.onFaceFrame(sized(200), crop);
        assertTrue(results.isEmpty());
        detector.firstDetectTime -= detector.timeoutMs + 1;
        callback.onFaceFrame(sized(200), crop);
        assertEquals(0.0f, (float) results.get(0)[0], 0.0f);
        assertTrue(detector.livenessDone);
    }
}
