// Stand-in for the GPUPixel renderer's face-landmark detector (a model that cannot be had): it
// finds the box of the frame's content against its background (its commonest luminance) and lays 106
// points (212 values, x then y) in a face layout over it; a blank frame gives none.
package com.pixpark.gpupixel;

public class FaceDetector {

    public static final int POINTS = 106;
    private static final int THRESHOLD = 24;

    private volatile boolean released;

    public static FaceDetector a() {
        return new FaceDetector();
    }

    /** Releases the detector; it then finds nothing. */
    public void b() {
        released = true;
    }

    /**
     * Landmarks of the face in an RGBA frame whose rows are stride bytes apart, or an empty array.
     * format and rotation are those of the frame as handed (RGBA, upright).
     */
    public float[] c(byte[] rgba, int width, int height, int stride, int format, int rotation) {
        if (released || width <= 0 || height <= 0) {
            return new float[0];
        }
        // the background is the most frequent luminance
        int[] histogram = new int[256];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                histogram[luma(rgba, x, y, stride)]++;
            }
        }
        int background = 0;
        for (int l = 1; l < 256; l++) {
            if (histogram[l] > histogram[background]) {
                background = l;
            }
        }
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luma(rgba, x, y, stride) - background) > THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new float[0];
        }
        float cx = (left + right) / 2F;
        float cy = (top + bottom) / 2F;
        float rx = Math.max((right - left) / 2F, 1F);
        float ry = Math.max((bottom - top) / 2F, 1F);
        float[] points = new float[POINTS * 2];
        int n = 0;
        // 33 contour points from one temple round the chin to the other
        for (int i = 0; i < 33; i++, n++) {
            double a = Math.PI * i / 32;
            points[n * 2] = cx - rx * (float) Math.cos(a);
            points[n * 2 + 1] = cy + ry * (float) Math.sin(a);
        }
        // brows, eyes, nose and mouth on an inner ring, the rest down the middle
        for (int i = 0; n < POINTS; i++, n++) {
            double a = 2 * Math.PI * i / 64;
            float scale = i < 64 ? 0.55F : 0.1F * (i - 63);
            points[n * 2] = i < 64 ? cx + rx * scale * (float) Math.cos(a) : cx;
            points[n * 2 + 1] = i < 64 ? cy + ry * scale * (float) Math.sin(a) : cy - ry * 0.5F + ry * scale;
        }
        return points;
    }

    private static int luma(byte[] rgba, int x, int y, int stride) {
        int i = y * stride + x * 4;
        return (77 * (rgba[i] & 0xFF) + 150 * (rgba[i + 1] & 0xFF) + 29 * (rgba[i + 2] & 0xFF)) >> 8;
    }
}
