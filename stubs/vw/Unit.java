// Stand-in for an obfuscated runtime helper that no registry serves under this name: the single
// "no value" result that the app's callbacks return.
package vw;

public final class Unit {

    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
