// Stand-in for an obfuscated runtime helper that no registry serves under this name: a function of
// no arguments (callers pass lambdas for it).
package vx;

public interface Function0<R> {

    R invoke();
}
