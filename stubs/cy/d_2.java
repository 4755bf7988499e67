// Stand-in for an obfuscated runtime helper (a math extension): L0 rounds a float to the nearest int.
package cy;

public final class d_2 {

    private d_2() {
    }

    public static int L0(float value) {
        return Math.round(value);
    }
}
