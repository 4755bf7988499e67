// Stand-in: the face-feature model (id.FeatureExtractor), which cannot be had. The feature is a
// plain descriptor of the aligned face's pixels: on an 8x8 grid of cells, a histogram of the
// luminance gradient's direction in 8 bins weighted by its strength (512 values), scaled to unit
// length. A picture with no gradient (a blank one) has no feature: an empty array and an empty string.
package id;

import android.content.Context;
import android.graphics.Bitmap;

import engine.FeatureConverter;

public final class FeatureExtractor {

    private static final int SIZE = 112;
    private static final int CELLS = 8;
    private static final int BINS = 8;

    private FeatureExtractor() {
    }

    /** The feature of a 112x112 face crop in its string form (FeatureConverter's Base64). */
    public String extractFeature(Bitmap face) {
        return FeatureConverter.convertFloatArrayToBase64(extractFeatureArray(face));
    }

    /** The unit-length feature vector of a 112x112 face crop; empty when the crop has no gradient. */
    public float[] extractFeatureArray(Bitmap face) {
        if (face == null || face.isRecycled() || face.getWidth() != SIZE || face.getHeight() != SIZE) {
            return new float[0];
        }
        int[] pixels = new int[SIZE * SIZE];
        face.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        float[] lum = new float[SIZE * SIZE];
        for (int i = 0; i < lum.length; i++) {
            int c = pixels[i];
            lum[i] = 0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF);
        }
        float[] feature = new float[CELLS * CELLS * BINS];
        int cell = SIZE / CELLS;
        for (int y = 1; y < SIZE - 1; y++) {
            for (int x = 1; x < SIZE - 1; x++) {
                float gx = lum[y * SIZE + x + 1] - lum[y * SIZE + x - 1];
                float gy = lum[(y + 1) * SIZE + x] - lum[(y - 1) * SIZE + x];
                float magnitude = (float) Math.hypot(gx, gy);
                if (magnitude == 0f) continue;
                int bin = (int) ((Math.atan2(gy, gx) + Math.PI) / (2 * Math.PI) * BINS) % BINS;
                feature[((y / cell) * CELLS + x / cell) * BINS + bin] += magnitude;
            }
        }
        double norm = 0;
        for (float v : feature) norm += v * v;
        if (norm == 0) return new float[0];
        float scale = (float) (1 / Math.sqrt(norm));
        for (int i = 0; i < feature.length; i++) feature[i] *= scale;
        return feature;
    }

    public static final class Companion {

        private static volatile FeatureExtractor instance;

        private Companion() {
        }

        public FeatureExtractor getInstance(Context context) {
            if (instance == null) {
                synchronized (this) {
                    if (instance == null) instance = new FeatureExtractor();
                }
            }
            return instance;
        }
    }

    public static final Companion Companion = new Companion();
}
