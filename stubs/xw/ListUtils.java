// Stand-in for an obfuscated runtime helper that no registry serves under this name: an immutable
// list of one element.
package xw;

import java.util.Collections;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static <T> List<T> listOfOne(T element) {
        return Collections.singletonList(element);
    }
}
