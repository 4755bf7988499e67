// Stand-in for an obfuscated runtime helper that no registry serves under this name: the ranges
// helpers that clamp a value from below (u) and from above (B).
package gy;

public final class u_2 {

    private u_2() {
    }

    /** value, or minimum when value is below it. */
    public static int u(int value, int minimum) {
        return Math.max(value, minimum);
    }

    /** value, or maximum when value is above it. */
    public static int B(int value, int maximum) {
        return Math.min(value, maximum);
    }
}
