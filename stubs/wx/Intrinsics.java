// Stand-in for an obfuscated runtime helper that no registry serves under this name: the null-safe
// equality that the compiled code calls.
package wx;

public final class Intrinsics {

    private Intrinsics() {
    }

    /** True when both are null or first.equals(second). */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
