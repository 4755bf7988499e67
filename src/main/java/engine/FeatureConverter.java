package engine;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The string form of a face feature: the floats as little-endian bytes in Base64 without line
 * breaks. An empty or missing feature gives an empty string.
 */
public final class FeatureConverter {

    private FeatureConverter() {
    }

    public static String convertFloatArrayToBase64(float[] feature) {
        if (feature == null || feature.length == 0) {
            return "";
        }
        ByteBuffer buffer = ByteBuffer.allocate(feature.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asFloatBuffer().put(feature);
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
    }
}
