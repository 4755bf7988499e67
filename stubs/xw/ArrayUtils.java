// Stand-in for an obfuscated runtime helper that no registry serves under this name: array
// membership.
package xw;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** True when array holds element. */
    public static boolean contains(int[] array, int element) {
        for (int value : array) {
            if (value == element) {
                return true;
            }
        }
        return false;
    }
}
