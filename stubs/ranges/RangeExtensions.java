// Stand-in for an obfuscated runtime helper: Kotlin-style range extensions.
package ranges;

public final class RangeExtensions {

    private RangeExtensions() {
    }

    /** The same ints as progression from its first, step apart; step must be positive. */
    public static IntProgression step(IntProgression progression, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        return new IntProgression(progression.first, progression.last, step);
    }
}
