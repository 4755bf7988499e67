package liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.mlkit.vision.face.Face;
import com.silent.engine.SilentLivenessEngine;

import engine.FaceDetectHelper;

import facetrack.ModeConfig;

import java.util.ArrayList;
import java.util.List;

import liveness.model.LivenessMode;

/**
 * One liveness session. Each camera frame handed to processFrame runs face detection and then a
 * FaceFrameCallback for that frame, which reads and writes the session state below.
 */
public final class LivenessDetector {
    public final Context context;
    public final ModeConfig config;
    public final LivenessMode mode;
    public final TipsListener callback;
    public final FaceDetectHelper faceDetector;
    public final FaceDetectHelper irDetector;
    public final SilentLivenessEngine faceEngine = new SilentLivenessEngine();
    public final BrightnessMeter brightnessMeter;

    /** Frames between checks, and the face width below which (plus 150 px) the face is too small. */
    public int frameInterval = 3;
    public int minFaceWidth = 40;
    /** 0 forces DetectSpeed.FAST for the action thresholds; otherwise ModeConfig.speed applies. */
    public int speedLevel;

    public boolean processing;
    public boolean livenessDone;
    public int noFaceCount;
    public int frameCount;
    public long startTime;
    public long lastTipTime;
    public float score;

    public int[] actions = {1, 2, 3, 4, 5};
    public int actionCount = actions.length;
    public int actionIndex;
    public boolean actionBusy;
    public boolean tipShown;
    public boolean countdownFinished;
    public float countdownMs = 15000.0f;
    public final ArrayList samples = new ArrayList();

    /** Index 0 is the screen as it is (white, also the "no flash" value -1) before the colours. */
    public int[] colorSequence = {-1, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE};
    public int colorIndex;
    public float hue = -1.0f;
    public boolean resetPending;
    public long lockStart;
    public final ArrayList colorStats = new ArrayList();

    public long firstDetectTime;
    public long timeoutMs = 2000L;
    public Bitmap lastFrame;
    /** The face crop last handed on by submitFrame: what failDetection reports. */
    public Bitmap resultFrame;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LivenessDetector(Context context, ModeConfig config, TipsListener callback) {
        this.context = context;
        this.config = config;
        this.mode = config.mode;
        this.callback = callback;
        this.faceDetector = FaceDetectHelper.getInstance(1);
        this.irDetector = FaceDetectHelper.getInstance(1);
        this.brightnessMeter = new BrightnessMeter(context);
    }

    /**
     * Runs one camera frame (and, in the IR modes, the IR frame taken with it) through the session.
     * Frames are dropped while one is being processed or once the session is done.
     */
    public void processFrame(Bitmap frame, Bitmap irFrame) {
        if (livenessDone || processing) {
            return;
        }
        processing = true;
        FaceFrameCallback frameCallback = new FaceFrameCallback(this, frame, irFrame);
        faceDetector.detectFace(false, frame, new engine.FaceCallback() {
            @Override
            public void onFaceAligned(Face face, Bitmap croppedBitmap) {
            }

            @Override
            public void onFaceDetected(Face face, Bitmap croppedBitmap, int faceCount) {
                frameCallback.onFaceProcessed(face, frame, faceCount);
                frameCallback.onFaceFrame(face, croppedBitmap);
            }

            @Override
            public void onMultipleFacesDetected(List<Face> faces, Bitmap bitmap) {
            }

            @Override
            public void onError(String message) {
                frameCallback.onError(message);
            }
        });
    }

    /** Hands the face crop on as the session's result, after delayMs. */
    public void submitFrame(Bitmap faceBitmap, int delayMs) {
        if (delayMs <= 0) {
            resultFrame = faceBitmap;
        } else {
            handler.postDelayed(() -> resultFrame = faceBitmap, delayMs);
        }
    }

    /** Ends the session as not live, once: the listener gets score 0 with the last face crop. */
    public void failDetection() {
        if (livenessDone) {
            return;
        }
        livenessDone = true;
        if (callback != null) {
            callback.onLivenessDetected(0.0f, resultFrame);
        }
    }
}
