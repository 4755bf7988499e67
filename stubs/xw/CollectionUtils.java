// Stand-in for an obfuscated runtime helper that no registry serves under this name: a fixed-size
// list over the given elements (nulls kept).
package xw;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return Arrays.asList(elements);
    }
}
