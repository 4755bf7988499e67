// Stand-in for the card image refiner's JNI entry points (a native library no registry serves).
// The methods are implemented in stubs/native/ImageRefiner.c, built into libYTImageRefiner.so;
// they share one loaded frame, as the callers expect.
package com.tencent.youtu.sdk.ocr.imagerefiner.jni;

public final class ImageRefinerNative {

    private ImageRefinerNative() {
    }

    /** Drops any frame loaded before. */
    public static native void nativeInit();

    /**
     * Loads the part (left, top, right, bottom) of an NV21 frame of width x height for the calls
     * below; its brightness is what they look at.
     */
    public static native void nativeYUV2RGB(byte[] nv21, int width, int height, int left, int top,
                                            int right, int bottom);

    /** Sharpness of the loaded frame from 0 (flat or blurred) towards 1 (sharp edges). */
    public static native double nativeBlurDetect();

    /**
     * Finds a card border in the loaded frame and writes its corners, clockwise from top-left, as
     * x,y pairs into corners (left as zeros when none is found). The border's long side over its
     * short side must lie in [minRatio, maxRatio]; orientation 2 wants it wide, 3 tall. Returns 1
     * when a border was found, else 0.
     */
    public static native int nativeDetectFrame(int[] corners, double minRatio, double maxRatio,
                                               int orientation);
}
