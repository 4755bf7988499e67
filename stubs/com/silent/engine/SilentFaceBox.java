// Stand-in for the silent-liveness engine's face box (the engine cannot be had): a face's corners
// in the frame and the detector's confidence.
package com.silent.engine;

public final class SilentFaceBox {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final float confidence;

    public SilentFaceBox(int left, int top, int right, int bottom, float confidence) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.confidence = confidence;
    }
}
