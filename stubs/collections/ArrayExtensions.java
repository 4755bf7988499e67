// Stand-in for an obfuscated runtime helper: Kotlin-style array extensions.
package collections;

import ranges.IntProgression;

public final class ArrayExtensions {

    private ArrayExtensions() {
    }

    /** The valid indices of array, 0 up to its length - 1 (none for an empty array). */
    public static IntProgression indices(int[] array) {
        return new IntProgression(0, array.length - 1, 1);
    }
}
