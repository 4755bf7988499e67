// Stand-in for the silent-liveness engine (its models cannot be had): a score from 0 to 1 computed
// from the face's pixels. Each crop around the face box (the box itself and the box grown by half)
// votes with the mean absolute Laplacian of its grey values, so a flat or blank face scores near 0
// and a face with skin texture and edges near 1.
package com.silent.engine;

public final class SilentLivenessEngine {

    private static final float[] CROP_SCALES = {1.0f, 1.5f};
    private static final double TEXTURE_SCALE = 12.0d;

    /**
     * frame holds width x height pixels, three bytes each in B, G, R order; orientation is the
     * clockwise rotation of the frame (the box is given in the frame as it is stored).
     */
    public float detectLiveWithVoting(byte[] frame, int width, int height, int orientation, SilentFaceBox box) {
        double votes = 0.0d;
        for (float scale : CROP_SCALES) {
            votes += 1.0d - Math.exp(-texture(frame, width, height, box, scale) / TEXTURE_SCALE);
        }
        return (float) (votes / CROP_SCALES.length);
    }

    private static double texture(byte[] frame, int width, int height, SilentFaceBox box, float scale) {
        float centerX = (box.left + box.right) / 2.0f;
        float centerY = (box.top + box.bottom) / 2.0f;
        float halfW = (box.right - box.left) * scale / 2.0f;
        float halfH = (box.bottom - box.top) * scale / 2.0f;
        int left = Math.max(1, (int) (centerX - halfW));
        int top = Math.max(1, (int) (centerY - halfH));
        int right = Math.min(width - 1, (int) (centerX + halfW));
        int bottom = Math.min(height - 1, (int) (centerY + halfH));
        long sum = 0;
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int laplacian = 4 * grey(frame, width, x, y) - grey(frame, width, x - 1, y) - grey(frame, width, x + 1, y)
                        - grey(frame, width, x, y - 1) - grey(frame, width, x, y + 1);
                sum += Math.abs(laplacian);
                count++;
            }
        }
        return count == 0 ? 0.0d : (double) sum / count;
    }

    private static int grey(byte[] frame, int width, int x, int y) {
        int i = 3 * (y * width + x);
        return (114 * (frame[i] & 255) + 587 * (frame[i + 1] & 255) + 299 * (frame[i + 2] & 255)) / 1000;
    }
}
