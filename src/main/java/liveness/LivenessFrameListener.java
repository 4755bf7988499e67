package liveness;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.mlkit.vision.face.Face;

import engine.FaceCallback;

import java.util.List;

/**
 * The IR detector's callback: a live face shows in the IR frame, a photo or a screen does not. An
 * IR frame without a face sends -30, as a missing IR frame does, and zeroes the session's score
 * until the silent scorer runs again.
 */
public final class LivenessFrameListener implements FaceCallback {
    private final LivenessDetector detector;

    public LivenessFrameListener(LivenessDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onFaceAligned(Face face, Bitmap croppedBitmap) {
    }

    @Override
    public void onFaceDetected(Face face, Bitmap croppedBitmap, int faceCount) {
        if (face == null) {
            detector.score = 0.0f;
            if (detector.callback != null) {
                detector.callback.onProcessTips(-30);
            }
        }
    }

    @Override
    public void onMultipleFacesDetected(List<Face> faces, Bitmap bitmap) {
    }

    @Override
    public void onError(String message) {
        Log.e("SelmeVanDetector", message);
    }
}
