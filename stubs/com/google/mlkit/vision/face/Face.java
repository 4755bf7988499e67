// Stand-in for ML Kit's face result (not served by any registry here): it only carries the values
// that whoever detects the face sets; callers read them through the getters.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Face {

    private final Rect boundingBox;
    private final List<FaceContour> contours;
    private final Float smilingProbability;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final float headEulerAngleX;
    private final float headEulerAngleY;

    /**
     * Unlike ML Kit, whose Face objects come only from its detector, this stub has a public
     * constructor, so callers build faces and set each value themselves.
     */
    public Face(Rect boundingBox, List<FaceContour> contours, Float smilingProbability,
                Float leftEyeOpenProbability, Float rightEyeOpenProbability,
                float headEulerAngleX, float headEulerAngleY) {
        this.boundingBox = boundingBox;
        this.contours = contours == null ? new ArrayList<>() : contours;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }
}
