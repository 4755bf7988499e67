// Stand-in: the callback of the face-detection model (engine.FaceDetectHelper), which cannot be had.
package engine;

import android.graphics.Bitmap;

import com.google.mlkit.vision.face.Face;

import java.util.List;

public interface FaceCallback {

    /** One face was found and aligned to a 112x112 crop; both null when alignment failed. */
    void onFaceAligned(Face face, Bitmap croppedBitmap);

    /** The detection result for one face; face and crop are null when none was found. */
    void onFaceDetected(Face face, Bitmap croppedBitmap, int faceCount);

    void onMultipleFacesDetected(List<Face> faces, Bitmap bitmap);

    void onError(String message);
}
