// Stand-in for an obfuscated runtime helper that no registry serves under this name: clamping a
// value into [min, max].
package gy;

public final class RectUtils {

    private RectUtils() {
    }

    public static float clampFloat(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clampInt(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
