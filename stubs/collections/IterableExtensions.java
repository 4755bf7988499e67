// Stand-in for an obfuscated runtime helper: Kotlin-style iterable extensions.
package collections;

import java.util.ArrayList;
import java.util.List;

public final class IterableExtensions {

    private IterableExtensions() {
    }

    /** The elements of iterable, in its order, in a new list. */
    public static <T> List<T> toList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        for (T element : iterable) {
            list.add(element);
        }
        return list;
    }
}
