/*
 * Turns each face-detection result into the next step of a liveness check, keeping all progress on
 * the shared LivenessDetector. onFaceProcessed gives face-size hints and periodically refreshes a
 * liveness score from the silent face engine and, in IR modes, from the IR detector. It then runs
 * either one step of the motion actions (mouth, smile, blink, shake, nod) or one step of a
 * colour-flash test that measures light thrown back by the face. Actions are checked one at a time
 * from samples gathered over frames, and while any remain the method returns before the colour
 * stage, so colours start only after the last action passes. onFaceFrame then decides whether to
 * submit the next bitmap and applies the overall timeout; it and onError both clear the processing
 * flag.
 */
package liveness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.face.libyuv.LibYuv;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.silent.engine.SilentFaceBox;

import facetrack.ColorStat;
import facetrack.FaceCallback;
import facetrack.ModeConfig;
import facetrack.ScoreSample;

import java.util.ArrayList;

import kotlin.ranges.RangesKt;

import liveness.model.DetectSpeed;
import liveness.model.LivenessMode;

public final class FaceFrameCallback implements FaceCallback {
    /**
     * The detector whose fields hold every counter, flag, list and callback this class reads and
     * changes; each frame's outcome reaches the caller only through detector.callback and these
     * fields.
     */
    public final LivenessDetector detector;
    /**
     * Full frame used for the face-size upper limit and the silent liveness score, and stored in
     * detector.lastFrame, which onLivenessDetected later receives.
     */
    public final Bitmap frameBitmap;
    /**
     * Frame handed to the IR detector in IR modes; when it is null those modes report tip -30
     * instead of running the IR check.
     */
    public final Bitmap previewBitmap;

    public FaceFrameCallback(LivenessDetector detector, Bitmap frameBitmap, Bitmap previewBitmap) {
        this.detector = detector;
        this.frameBitmap = frameBitmap;
        this.previewBitmap = previewBitmap;
    }

    /**
     * Runs once per detected frame and passes through stages in a fixed order: missing-face
     * handling, size hint, periodic scoring, then either one motion-action step or one
     * colour-flash step. Each stage reads and writes detector fields, so one frame's result shapes
     * the next.
     */
    @Override
    public final void onFaceProcessed(Face face, Bitmap bitmap, int faceCount) {
        // With no face, noFaceCount grows when config.trackMissingFace is on, or otherwise only
        // after scoring has started (startTime above 0). This method only ever increments it, so
        // once it passes 1 every later missing face ends the check with livenessDone and tip -7,
        // while earlier misses clear processing and report -3.
        if (face == null) {
            LivenessDetector detector = this.detector;
            if (detector.config.trackMissingFace) {
                detector.noFaceCount++;
            } else if (detector.startTime > 0) {
                detector.noFaceCount++;
            }
            TipsListener tipsListener = detector.callback;
            if (tipsListener != null) {
                if (detector.noFaceCount > 1) {
                    detector.livenessDone = true;
                    tipsListener.onProcessTips(-7);
                    return;
                }
                detector.processing = false;
                tipsListener.onProcessTips(-3);
                return;
            }
            return;
        }
        // The box width is compared with minFaceWidth + 150 and with the shorter side of
        // frameBitmap; for example minFaceWidth 40 on a 480x640 frame accepts widths 190 to 480
        // and reports -10, narrower gives -9 and wider -8. All three share lastTipTime, so at most
        // one is sent per second, and minFaceWidth is rewritten by the colour stage below.
        int width = face.getBoundingBox().width();
        int maxWidth = Math.min(this.frameBitmap.getWidth(), this.frameBitmap.getHeight());
        int minWidth = this.detector.minFaceWidth + 150;
        if (width < minWidth) {
            if (System.currentTimeMillis() - this.detector.lastTipTime > 999) {
                this.detector.callback.onProcessTips(-9);
                this.detector.lastTipTime = System.currentTimeMillis();
            }
        } else if (width > maxWidth) {
            if (System.currentTimeMillis() - this.detector.lastTipTime > 999) {
                this.detector.callback.onProcessTips(-8);
                this.detector.lastTipTime = System.currentTimeMillis();
            }
        } else if (System.currentTimeMillis() - this.detector.lastTipTime > 999) {
            this.detector.callback.onProcessTips(-10);
            this.detector.lastTipTime = System.currentTimeMillis();
        }
        // Sent on every frame where faceCount exceeds 1, with no throttling.
        if (faceCount > 1) {
            this.detector.callback.onProcessTips(-12);
        }
        // startTime is stamped on the first frame with a face and drives the 444 ms warm-up below,
        // the countdown fraction, and the 555 ms submission window in onFaceFrame.
        if (this.detector.startTime == 0) {
            this.detector.startTime = System.currentTimeMillis();
        }
        this.detector.frameCount++;
        // Scoring waits 444 ms after the first face, then runs on a frame cadence: with
        // frameInterval 3 the IR check runs on every 7th frame and the silent score on every 5th,
        // and both also run on any frame where score equals 0.123f.
        if (System.currentTimeMillis() - this.detector.startTime > 444) {
            if (this.detector.mode.equals(LivenessMode.IR_MOTION) || this.detector.mode.equals(LivenessMode.IR)) {
                if (this.detector.frameCount % (this.detector.frameInterval + 4) == 0 || this.detector.score == 0.123f) {
                    Bitmap irBitmap = this.previewBitmap;
                    if (irBitmap == null) {
                        this.detector.callback.onProcessTips(-30);
                    } else {
                        this.detector.irDetector.detectFace(false, irBitmap, new LivenessFrameListener(this.detector));
                    }
                }
            }
            // Mode NONE skips the silent score entirely, so score keeps whatever value it already
            // held.
            LivenessDetector scoreDetector = this.detector;
            if (LivenessMode.NONE != scoreDetector.mode
                    && (scoreDetector.frameCount % (scoreDetector.frameInterval + 2) == 0 || scoreDetector.score == 0.123f)) {
                Bitmap scoreBitmap = this.frameBitmap;
                SilentFaceBox silentFaceBox = new SilentFaceBox(face.getBoundingBox().left, face.getBoundingBox().top, face.getBoundingBox().right, face.getBoundingBox().bottom, 0.0f);
                // The face box goes to faceEngine.detectLiveWithVoting together with the result of
                // LibYuv.a for frameBitmap and its size; the returned value overwrites
                // detector.score, which the colour stage and the timeout path in onFaceFrame read.
                scoreDetector.score = scoreDetector.faceEngine.detectLiveWithVoting(LibYuv.a(scoreBitmap, scoreBitmap.getWidth(), scoreBitmap.getHeight()), scoreBitmap.getWidth(), scoreBitmap.getHeight(), 0, silentFaceBox);
                // Rounds to three decimals: 0.87654 becomes 876.54, rounds to 877 and divides back
                // to 0.877.
                scoreDetector.score = Math.round(scoreDetector.score * 1000.0f) / 1000.0f;
            }
        }
        LivenessDetector motionDetector = this.detector;
        // Motion stage for the modes that have actions; while actions remain it handles at most
        // one action check per frame and always returns, so nothing below runs on those frames.
        if (motionDetector.mode.equals(LivenessMode.IR_MOTION) || motionDetector.mode.equals(LivenessMode.MOTION) || motionDetector.mode.equals(LivenessMode.COLOR_FLASH_MOTION)) {
            if (motionDetector.actionIndex < motionDetector.actionCount) {
                // progress is the elapsed share of countdownMs since startTime. Past 0.99 the
                // countdown is closed once, reporting 1.0 and, unless the check already ended,
                // tips -2 and 21; after countdownFinished is set, later frames take the else
                // branch and report the raw fraction again.
                float progress = (System.currentTimeMillis() - motionDetector.startTime) / motionDetector.countdownMs;
                if (progress > 0.99 && !motionDetector.countdownFinished) {
                    motionDetector.countdownFinished = true;
                    motionDetector.callback.onTimeCountDown(1.0f);
                    if (!motionDetector.livenessDone) {
                        motionDetector.callback.onProcessTips(-2);
                        motionDetector.callback.onProcessTips(21);
                    }
                } else {
                    motionDetector.callback.onTimeCountDown(progress);
                }
                int index = motionDetector.actionIndex;
                // actionBusy stays set for the whole evaluation and is cleared just before
                // returning, so a call that finds it set returns without evaluating. samples
                // persists across frames and collects readings for the current action until it
                // passes or a branch clears it.
                if (index <= motionDetector.actionCount - 1 && !motionDetector.actionBusy) {
                    motionDetector.actionBusy = true;
                    int action = motionDetector.actions[index];
                    ArrayList samples = motionDetector.samples;
                    // speedLevel 0 switches the static ModeConfig.speed to FAST, which relaxes the
                    // thresholds below; this method never sets it back to another value.
                    if (motionDetector.speedLevel == 0) {
                        ModeConfig.speed = DetectSpeed.FAST;
                    }
                    boolean passed = false;
                    if (action == 1) {
                        // Mouth opening: distance between the upper lip bottom (9) and lower lip top (10) contours
                        FaceContour upperLip = null;
                        FaceContour lowerLip = null;
                        for (FaceContour contour : face.getAllContours()) {
                            if (contour.getFaceContourType() == 9) {
                                upperLip = contour;
                            }
                            if (contour.getFaceContourType() == 10) {
                                lowerLip = contour;
                            }
                        }
                        float gap;
                        if (upperLip != null && lowerLip != null) {
                            // The middle point of each lip contour is used; image y grows
                            // downward, so the gap is positive when the mouth is open. When either
                            // contour is missing, the gap -1.11 is stored and the loop below skips
                            // it.
                            float upperY = upperLip.getPoints().get(upperLip.getPoints().size() / 2).y;
                            PointF lowerPoint = lowerLip.getPoints().get(lowerLip.getPoints().size() / 2);
                            gap = lowerPoint.y - upperY;
                        } else {
                            gap = -1.11f;
                        }
                        samples.add(new ScoreSample(1, gap));
                        float max = 0.0f;
                        float min = 0.0f;
                        int closedCount = 0;
                        int openCount = 0;
                        // Gaps under 5 count as closed and over 12 as open, while values in
                        // between count as neither. A max or min of 0 is treated as unset, so the
                        // first kept value seeds both.
                        for (int k = 0; k < samples.size(); k++) {
                            ScoreSample sample = (ScoreSample) samples.get(k);
                            float value = sample.value;
                            if (value == -1.11f) {
                                continue;
                            }
                            if (value > max || max == 0.0f) {
                                max = value;
                            }
                            if (value < min || min == 0.0f) {
                                min = value;
                            }
                            if (sample.action == 1) {
                                if (sample.value < 5.0f) {
                                    closedCount++;
                                    continue;
                                }
                                if (sample.value > 12.0f) {
                                    openCount++;
                                }
                            }
                        }
                        // A spread above 5 adds one to both counts. Example: gaps 3 and 14 give
                        // closed 1, open 1 and a spread of 11, so both become 2 and the action
                        // passes at either speed; a lone gap of 14 gives open 1, closed 0 and a
                        // spread of 0, and fails.
                        if (max - min > 5.0f) {
                            closedCount++;
                            openCount++;
                        }
                        if (ModeConfig.speed.equals(DetectSpeed.FAST)) {
                            passed = openCount > 0 && closedCount > 0;
                        } else {
                            passed = openCount > 1 && closedCount > 0 || openCount > 0 && closedCount > 1;
                        }
                    } else if (action == 2) {
                        // Smile
                        if (face.getSmilingProbability() != null) {
                            samples.add(new ScoreSample(2, face.getSmilingProbability()));
                        }
                        // Smile probabilities above the threshold (0.7 fast, 0.8 otherwise) count
                        // as high and those below 0.12 as low; only samples tagged with action 2
                        // enter the counts.
                        float threshold = ModeConfig.speed.equals(DetectSpeed.FAST) ? 0.7f : 0.8f;
                        float max = 0.0f;
                        float min = 0.0f;
                        int highCount = 0;
                        int lowCount = 0;
                        for (int k = 0; k < samples.size(); k++) {
                            ScoreSample sample = (ScoreSample) samples.get(k);
                            if (sample.action == 2) {
                                float value = sample.value;
                                if (value > max || max == 0.0f) {
                                    max = value;
                                }
                                if (value < min || min == 0.0f) {
                                    min = value;
                                }
                                if (value > threshold) {
                                    highCount++;
                                    continue;
                                }
                                if (value < 0.12f) {
                                    lowCount++;
                                }
                            }
                        }
                        passed = ModeConfig.speed.equals(DetectSpeed.FAST) && highCount > 0 && max - min > 0.12;
                        // Any of these conditions overrides the fast-speed result. Example:
                        // probabilities 0.1 then 0.85 give one high and one low, so the action
                        // passes at either speed.
                        if (highCount > 1 && max - min > 0.15 || highCount > 0 && lowCount > 0 || max - min > 0.22) {
                            passed = true;
                        }
                    } else if (action == 3) {
                        // Blink, only sampled while the head faces the camera
                        if (face.getRightEyeOpenProbability() != null) {
                            // Both eyes' open readings are kept only while yaw and pitch are each
                            // within 12 degrees; a turned head clears the list, so the open and
                            // closed readings must come from one unbroken frontal run.
                            if (Math.abs(face.getHeadEulerAngleY()) < 12.0f && Math.abs(face.getHeadEulerAngleX()) < 12.0f) {
                                samples.add(new ScoreSample(3, face.getRightEyeOpenProbability()));
                                samples.add(new ScoreSample(3, face.getLeftEyeOpenProbability()));
                            } else {
                                samples.clear();
                            }
                        }
                        // Readings above the threshold (0.75 fast, 0.88 otherwise) count as open
                        // and those under 0.2 as closed; since each frame adds two readings, one
                        // frame of open eyes already gives an open count of 2.
                        float threshold = ModeConfig.speed.equals(DetectSpeed.FAST) ? 0.75f : 0.88f;
                        float max = 0.0f;
                        float min = 0.0f;
                        int closedCount = 0;
                        int openCount = 0;
                        for (int k = 0; k < samples.size(); k++) {
                            ScoreSample sample = (ScoreSample) samples.get(k);
                            if (sample.action == 3) {
                                float value = sample.value;
                                if (value > max || max == 0.0f) {
                                    max = value;
                                }
                                if (value < min || min == 0.0f) {
                                    min = value;
                                }
                                if (value > threshold) {
                                    openCount++;
                                    continue;
                                }
                                if (value < 0.2) {
                                    closedCount++;
                                }
                            }
                        }
                        if (ModeConfig.speed.equals(DetectSpeed.FAST)) {
                            passed = closedCount > 0 && openCount > 1;
                        } else {
                            passed = closedCount > 1 && openCount > 1;
                        }
                        // Example: a frame at 0.95 for both eyes and then one at 0.05 gives open 2
                        // and closed 2, which passes at either speed, and the spread of 0.9 also
                        // exceeds 0.65.
                        if (max - min > 0.65f) {
                            passed = true;
                        }
                    } else if (action == 4) {
                        // Head shake (yaw)
                        if (!(face.getHeadEulerAngleY() < -2.0) && !(face.getHeadEulerAngleY() > 2.0)) {
                            // A yaw within 2 degrees of centre clears the list, so only an
                            // unbroken run of off-centre frames counts toward a shake.
                            samples.clear();
                        } else {
                            samples.add(new ScoreSample(4, face.getHeadEulerAngleY()));
                        }
                        float farLeft;
                        float farRight;
                        float nearLeft;
                        // Fast speed uses -10/10 for far and -6/6 for near; otherwise -11/11 and
                        // -8/8. Far and near are counted independently, so -12 counts as both far
                        // left and near left.
                        float nearRight = 6.0f;
                        if (ModeConfig.speed.equals(DetectSpeed.FAST)) {
                            farLeft = -10.0f;
                            farRight = 10.0f;
                            nearLeft = -6.0f;
                        } else {
                            farLeft = -11.0f;
                            nearLeft = -8.0f;
                            farRight = 11.0f;
                            nearRight = 8.0f;
                        }
                        float max = 0.0f;
                        float min = 0.0f;
                        int nearLeftCount = 0;
                        int nearRightCount = 0;
                        int farLeftCount = 0;
                        int farRightCount = 0;
                        for (int k = 0; k < samples.size(); k++) {
                            ScoreSample sample = (ScoreSample) samples.get(k);
                            if (sample.action == 4) {
                                float value = sample.value;
                                if (value < farLeft) {
                                    farLeftCount++;
                                } else if (value > farRight) {
                                    farRightCount++;
                                }
                                if (value < nearLeft) {
                                    nearLeftCount++;
                                } else if (value > nearRight) {
                                    nearRightCount++;
                                }
                                if (value > max || max == 0.0f) {
                                    max = value;
                                }
                                if (value < min || min == 0.0f) {
                                    min = value;
                                }
                            }
                        }
                        // Example at fast speed: yaws -12, -7, 8 and 9 give near left 2 and near
                        // right 2, which passes; their spread of 21 also exceeds 18.
                        passed = nearLeftCount > 1 && nearRightCount > 1 || farRightCount > 0 && farLeftCount > 0
                                || nearLeftCount > 1 && farRightCount > 0 || farLeftCount > 0 && nearRightCount > 1
                                || max - min > 18.0f;
                    } else if (action == 5) {
                        // Nod (pitch)
                        if (!(face.getHeadEulerAngleX() < -1.0) && !(face.getHeadEulerAngleX() > 2.5)) {
                            // A pitch between -1 and 2.5 degrees clears the list, so a nod is
                            // judged only from an unbroken run of frames tilted past that band.
                            samples.clear();
                        } else {
                            samples.add(new ScoreSample(5, face.getHeadEulerAngleX()));
                        }
                        float farDown;
                        float farUp;
                        float nearDown;
                        float nearUp = 6.0f;
                        if (ModeConfig.speed.equals(DetectSpeed.FAST)) {
                            farDown = -7.0f;
                            farUp = 9.0f;
                            nearDown = -4.0f;
                        } else {
                            farDown = -9.0f;
                            nearDown = -6.0f;
                            farUp = 11.0f;
                            nearUp = 8.0f;
                        }
                        float max = 0.0f;
                        float min = 0.0f;
                        int nearUpCount = 0;
                        int nearDownCount = 0;
                        int farUpCount = 0;
                        int farDownCount = 0;
                        // Unlike the yaw check, these counts exclude each other: far up, far down,
                        // near up and near down are tested in that order, and each value lands in
                        // at most one.
                        for (int k = 0; k < samples.size(); k++) {
                            ScoreSample sample = (ScoreSample) samples.get(k);
                            if (sample.action == 5) {
                                float value = sample.value;
                                if (value > farUp) {
                                    farUpCount++;
                                } else if (value < farDown) {
                                    farDownCount++;
                                } else if (value > nearUp) {
                                    nearUpCount++;
                                } else if (value < nearDown) {
                                    nearDownCount++;
                                }
                                if (value > max || max == 0.0f) {
                                    max = value;
                                }
                                if (value < min || min == 0.0f) {
                                    min = value;
                                }
                            }
                        }
                        boolean fastPassed;
                        int maxRange;
                        if (ModeConfig.speed.equals(DetectSpeed.FAST)) {
                            fastPassed = nearUpCount > 0 && nearDownCount > 0;
                            maxRange = 10;
                        } else {
                            maxRange = 11;
                            fastPassed = false;
                        }
                        // Example at fast speed (near 6/-4, far 9/-7): pitches 7 and -4.5 give one
                        // near up and one near down, and their spread of 11.5 exceeds the limit of
                        // 10, so the action passes. At normal speed the same values fall in no
                        // band, but 11.5 still exceeds 11.
                        if (farUpCount > 0 && farDownCount > 0 || nearUpCount > 0 && nearDownCount > 1
                                || nearUpCount > 1 && nearDownCount > 0 || max - min > maxRange
                                || farUpCount > 0 && nearDownCount > 1 || farDownCount > 0 && nearUpCount > 1) {
                            passed = true;
                        } else {
                            passed = fastPassed;
                        }
                    }
                    // The action's own code is sent as a tip once per action; tipShown resets when
                    // the action passes, so the next action's code is sent in turn.
                    if (!motionDetector.tipShown) {
                        motionDetector.callback.onProcessTips(action);
                        motionDetector.tipShown = true;
                    }
                    // On a pass the samples are cleared so the next action starts fresh. After the
                    // last action the device vibrates (100 ms pause, 200 ms on, 100 ms pause, 200
                    // ms on, no repeat), the countdown is reported full and tip 20 is sent. In
                    // colour-flash modes the first entry of colorSequence then goes to
                    // onColorFlash, which opens the colour stage.
                    if (passed) {
                        motionDetector.samples.clear();
                        int nextIndex = ++motionDetector.actionIndex;
                        motionDetector.tipShown = false;
                        if (nextIndex > motionDetector.actionCount - 1 && motionDetector.callback != null) {
                            ((Vibrator) motionDetector.context.getSystemService("vibrator"))
                                    .vibrate(new long[]{100L, 200L, 100L, 200L}, -1);
                            motionDetector.callback.onTimeCountDown(1.0f);
                            motionDetector.callback.onProcessTips(20);
                            if (motionDetector.mode.equals(LivenessMode.COLOR_FLASH_MOTION) || motionDetector.mode.equals(LivenessMode.COLOR_FLASH)) {
                                motionDetector.callback.onColorFlash(motionDetector.colorSequence[0]);
                            }
                        }
                    }
                    motionDetector.actionBusy = false;
                    return;
                }
                return;
            }
        }
        LivenessDetector flashDetector = this.detector;
        // The colour stage runs only in colour-flash modes and only while hue is still -1, its
        // not-yet-scored value; every other frame that reaches here reports -1 to onColorFlash.
        if (flashDetector.hue != -1.0f || !flashDetector.mode.equals(LivenessMode.COLOR_FLASH_MOTION) && !flashDetector.mode.equals(LivenessMode.COLOR_FLASH)) {
            flashDetector.callback.onColorFlash(-1);
            return;
        }
        // The crop is clamped to the bounds of the bitmap argument, so a box that runs past an
        // edge is cut to the visible part.
        Rect boundingBox = face.getBoundingBox();
        int left = RangesKt.coerceAtLeast(boundingBox.left, 0);
        int top = RangesKt.coerceAtLeast(boundingBox.top, 0);
        Bitmap faceCrop = Bitmap.createBitmap(bitmap, left, top, RangesKt.coerceAtMost(boundingBox.right, bitmap.getWidth()) - left, RangesKt.coerceAtMost(boundingBox.bottom, bitmap.getHeight()) - top);
        // The brightness level sets the required width: above 555 it is 40, above 0 it is 15% of
        // the level truncated (level 200 gives 30), and otherwise 1. Storing it in minFaceWidth
        // moves the size-hint lower bound, to 180 in that example.
        float level = flashDetector.brightnessMeter.getLevel();
        int requiredWidth;
        if (level > 555.0f) {
            requiredWidth = 40;
        } else if (level > 0.0f) {
            requiredWidth = (int) (level * 0.15);
        } else {
            requiredWidth = 1;
        }
        flashDetector.minFaceWidth = requiredWidth;
        // While resetPending is set, the face must be at least requiredWidth + 260 wide (290 for
        // level 200); narrower faces clear processing, report -5 and stop here. The flag clears on
        // the first frame that gets past this check.
        if (flashDetector.resetPending) {
            if (width < requiredWidth + 260) {
                flashDetector.processing = false;
                flashDetector.callback.onProcessTips(-5);
                return;
            }
        }
        flashDetector.resetPending = false;
        // lockStart marks the start of the colour run: tip 25 and a local broadcast with status
        // type_lock are sent once, and each colour's sampling time is measured from this moment.
        if (flashDetector.lockStart == 0) {
            flashDetector.callback.onProcessTips(25);
            Context context = flashDetector.context;
            Intent intent = new Intent("com.myapp.action.APP_STATUS_CHANGE");
            intent.putExtra("extra_status_type", "type_lock");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            flashDetector.lockStart = System.currentTimeMillis();
        }
        // All colours have been sampled, so the run is closed with a type_unlock broadcast and -1
        // to onColorFlash, then the stored readings are scored. colorStats holds one reading per
        // entry of colorSequence, in the same order.
        if (flashDetector.colorIndex >= flashDetector.colorSequence.length) {
            Context unlockContext = flashDetector.context;
            Intent unlockIntent = new Intent("com.myapp.action.APP_STATUS_CHANGE");
            unlockIntent.putExtra("extra_status_type", "type_unlock");
            LocalBroadcastManager.getInstance(unlockContext).sendBroadcast(unlockIntent);
            flashDetector.callback.onColorFlash(-1);
            int[] colors = flashDetector.colorSequence;
            ArrayList stats = flashDetector.colorStats;
            Log.e("ColorLivenessPro", "\n ---------------------------------------------");
            double maxRed = 0.0d;
            double maxGreen = 0.0d;
            double maxBlue = 0.0d;
            int blackIndex = 0;
            int redIndex = 0;
            int greenIndex = 0;
            // Entry 0 is skipped here and in the weak-colour loop. This loop takes each channel's
            // highest mean over entries 1 and up and records the last position of black, red and
            // green in colorSequence; a colour that is absent keeps position 0.
            for (int k = 1; k < stats.size(); k++) {
                ColorStat colorStat = (ColorStat) stats.get(k);
                double red = colorStat.red;
                if (red > maxRed) {
                    maxRed = red;
                }
                double green = colorStat.green;
                if (green > maxGreen) {
                    maxGreen = green;
                }
                double blue = colorStat.blue;
                if (blue > maxBlue) {
                    maxBlue = blue;
                }
                int color = colors[k];
                if (color == Color.BLACK) {
                    blackIndex = k;
                } else if (color == Color.RED) {
                    redIndex = k;
                } else if (color == Color.GREEN) {
                    greenIndex = k;
                }
            }
            int weakCount = 0;
            int baseBrightness = ((ColorStat) stats.get(0)).brightness;
            // A red, green or blue flash whose own channel mean falls more than 0.1 below that
            // channel's highest mean counts as weak, and any weak flash gives the score 0.01.
            for (int k = 1; k < colors.length; k++) {
                int color = colors[k];
                ColorStat colorStat = (ColorStat) stats.get(k);
                if (color == Color.RED) {
                    if (colorStat.red < maxRed - 0.1d) {
                        weakCount++;
                    }
                } else if (color == Color.GREEN) {
                    if (colorStat.green < maxGreen - 0.1d) {
                        weakCount++;
                    }
                } else if (color == Color.BLUE && colorStat.blue < maxBlue - 0.1d) {
                    weakCount++;
                }
            }
            float colorScore;
            if (weakCount > 0) {
                colorScore = 0.01f;
            } else {
                ColorStat blackStat = (ColorStat) stats.get(blackIndex);
                ColorStat redStat = (ColorStat) stats.get(redIndex);
                ColorStat greenStat = (ColorStat) stats.get(greenIndex);
                String.format("RGB: %.1f %.1f %.1f | 亮度: %d", blackStat.red, blackStat.green, blackStat.blue, blackStat.brightness);
                // Gains compare the red flash's red and the green flash's green with the black
                // flash, each base held at least 1. Example: black red 100 and red-flash red 110
                // give 0.10, black green 80 and green-flash green 84 give 0.05, averaging 0.075,
                // which is above 0.03 and scores 0.995.
                double baseRed = Math.max(1.0d, blackStat.red);
                double baseGreen = Math.max(1.0d, blackStat.green);
                double redDelta = redStat.red - baseRed;
                double greenDelta = greenStat.green - baseGreen;
                double redGain = redDelta / baseRed;
                double greenGain = greenDelta / baseGreen;
                double gain = (redGain + greenGain) / 2.0d;
                String.format("分析数据: Delta=%.1f, Gain=%.1f%% (RedGain=%.2f, GreenGain=%.2f)", (redDelta + greenDelta) / 2.0d, 100.0d * gain, redGain, greenGain);
                // A gain below 0.03 (no light thrown back, as from a screen or a photo) scores 0.1
                // and fails; a lit face scores 0.98 * 0.25 + 0.75.
                colorScore = gain < 0.03f ? 0.1f : 0.98f * 0.25f + 0.75f;
            }
            // hue now holds 0.01, 0.1 or 0.995, which ends the colour stage for later frames here
            // and in onFaceFrame. A pass needs this above 0.75 and the silent score above 0.85,
            // and sends tip 22; otherwise livenessDone is set and tip 24 or 23 is sent, depending
            // on whether brightness is above 555.
            flashDetector.hue = colorScore;
            if (colorScore > 0.75 && flashDetector.score > 0.85) {
                flashDetector.callback.onProcessTips(22);
                return;
            }
            flashDetector.livenessDone = true;
            if (flashDetector.brightnessMeter.getLevel() > 555.0f) {
                flashDetector.callback.onProcessTips(24);
                return;
            }
            flashDetector.callback.onProcessTips(23);
            return;
        }
        // Each colour is sampled once, 700 ms into its one-second slot counted from lockStart:
        // colour 0 after 700 ms, colour 1 after 1700 ms, colour 2 after 2700 ms.
        if (System.currentTimeMillis() - flashDetector.lockStart > flashDetector.colorIndex * 1000L + 700L) {
            int cropWidth = faceCrop.getWidth();
            int height = faceCrop.getHeight();
            // Only the centre three quarters of the crop's width are read, dropping an eighth from
            // each side; a crop 200 wide gives a margin of 25 and a sample width of 150. A width
            // that leaves nothing to sample yields an all-zero reading, as does running out of
            // memory below.
            int margin = cropWidth >> 3;
            int sampleWidth = cropWidth - (margin << 1);
            ColorStat colorStat;
            sampling:
            {
                if (sampleWidth <= 0) {
                    colorStat = new ColorStat(0.0d, 0.0d, 0.0d, 0, 0.0f);
                } else {
                    int total = sampleWidth * height;
                    int[] pixels;
                    try {
                        pixels = new int[total];
                        faceCrop.getPixels(pixels, 0, sampleWidth, margin, 0, sampleWidth, height);
                    } catch (OutOfMemoryError e) {
                        Log.e("ColorLivenessPro", "OOM in getRgbStat");
                        colorStat = new ColorStat(0.0d, 0.0d, 0.0d, 0, 0.0f);
                        break sampling;
                    }
                    long sumRed = 0;
                    long sumGreen = 0;
                    long sumBlue = 0;
                    long sumLuma = 0;
                    int sampledCount = 0;
                    int validCount = 0;
                    // Every fourth pixel of the packed array is read, so a 150x200 sample gives
                    // 7500 readings. Pixels whose brightest channel is under 20 are left out of
                    // the sums, and luma uses the 0.299/0.587/0.114 weights in integer form.
                    for (int k = 0; k < total; k += 4) {
                        int pixel = pixels[k];
                        sampledCount++;
                        int red = (pixel >> 16) & 255;
                        int green = (pixel >> 8) & 255;
                        int blue = pixel & 255;
                        int luma = (blue * 114 + (green * 587 + red * 299)) / 1000;
                        int brightest = red > green ? (red > blue ? red : blue) : (green > blue ? green : blue);
                        if (brightest >= 20 && brightest <= 255) {
                            sumRed += red;
                            sumGreen += green;
                            sumBlue += blue;
                            sumLuma += luma;
                            validCount++;
                        }
                    }
                    // With no valid pixel the reading is all ones rather than zeros; otherwise it
                    // holds the channel means, the integer mean luma and the share of read pixels
                    // that were valid.
                    if (validCount == 0) {
                        colorStat = new ColorStat(1.0d, 1.0d, 1.0d, 1, 0.0f);
                    } else {
                        double count = validCount;
                        colorStat = new ColorStat(sumRed / count, sumGreen / count, sumBlue / count, (int) (sumLuma / validCount), (float) validCount / sampledCount);
                    }
                }
            }
            // The reading is inserted at colorIndex, then the index advances and the next colour,
            // if any, goes to onColorFlash. Once the index reaches the sequence length, the next
            // frame runs the scoring branch above.
            flashDetector.colorStats.add(flashDetector.colorIndex, colorStat);
            int nextColor = flashDetector.colorIndex + 1;
            flashDetector.colorIndex = nextColor;
            if (nextColor < flashDetector.colorSequence.length) {
                flashDetector.callback.onColorFlash(flashDetector.colorSequence[nextColor]);
            }
        }
    }

    /**
     * Decides after each frame whether to submit the next bitmap and whether time has run out,
     * then clears processing.
     */
    @Override
    public final void onFaceFrame(Face face, Bitmap bitmap) {
        if (bitmap == null) {
            this.detector.processing = false;
            return;
        }
        LivenessDetector detector = this.detector;
        // lastFrame takes frameBitmap, not the bitmap argument.
        detector.lastFrame = this.frameBitmap;
        // While motion actions remain, a frame is submitted (with 333) only within 555 ms of
        // startTime; a startTime of 0 makes the difference huge, so nothing is submitted before
        // the first face.
        if ((detector.mode.equals(LivenessMode.IR_MOTION) || detector.mode.equals(LivenessMode.MOTION) || detector.mode.equals(LivenessMode.COLOR_FLASH_MOTION)) && detector.actionIndex < detector.actionCount) {
            if (System.currentTimeMillis() - detector.startTime < 555) {
                detector.submitFrame(bitmap, 333);
            }
        } else if ((detector.mode.equals(LivenessMode.COLOR_FLASH_MOTION) || detector.mode.equals(LivenessMode.COLOR_FLASH)) && detector.hue == -1.0f) {
            detector.submitFrame(bitmap, 0);
        } else {
            // After the checks finish, frames are still submitted. config.mode NONE fails at once;
            // otherwise the first such frame starts firstDetectTime, and once timeoutMs has passed
            // the check either reports score and lastFrame a single time (guarded by livenessDone)
            // when requireLiveness is set, or fails.
            detector.submitFrame(bitmap, 0);
            if (detector.config.mode.equals(LivenessMode.NONE)) {
                detector.failDetection();
            } else {
                if (detector.firstDetectTime == 0) {
                    detector.firstDetectTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - detector.firstDetectTime > detector.timeoutMs) {
                    if (detector.config.requireLiveness) {
                        if (!detector.livenessDone) {
                            detector.livenessDone = true;
                            detector.callback.onLivenessDetected(detector.score, detector.lastFrame);
                        }
                    } else {
                        detector.failDetection();
                    }
                }
            }
        }
        detector.processing = false;
    }

    /**
     * Errors only clear processing and log the message; no tip is sent and no other state changes.
     */
    @Override
    public final void onError(String message) {
        this.detector.processing = false;
        Log.e("SelmeVanDetector", message);
    }
}
