package facetrack;

import android.graphics.Bitmap;

import com.google.mlkit.vision.face.Face;

/** The per-frame steps of a liveness session, fed with the face found in one camera frame. */
public interface FaceCallback {

    /** face is null when the frame holds none; faceCount is the number of faces found. */
    void onFaceProcessed(Face face, Bitmap bitmap, int faceCount);

    /** bitmap is the face crop, null when none was found. */
    void onFaceFrame(Face face, Bitmap bitmap);

    void onError(String message);
}
