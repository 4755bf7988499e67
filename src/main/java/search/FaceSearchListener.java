/*
 * Base class for face search callbacks: subclasses must implement onProcessTips for int status
 * updates, and the detection, most-similar, match and log callbacks do nothing unless overridden.
 */
package search;

import android.graphics.Bitmap;

import com.ai.face.faceSearch.utils.FaceSearchResult;

import java.util.List;

public abstract class FaceSearchListener {

    public abstract void onProcessTips(int status);

    public void onFaceDetected(List<FaceSearchResult> faceResults) {
    }

    public void onMostSimilar(String name, float score, Bitmap scoreDraw, float threshold) {
    }

    public void onFaceMatched(List<FaceSearchResult> results, Bitmap bitmap, float similarity) {
    }

    public void onLog(String info) {
    }

}
