// Stand-in for an obfuscated runtime helper that no registry serves under this name: a function of
// one argument (callers pass lambdas for it).
package vx;

public interface Function1<P1, R> {

    R invoke(P1 p1);
}
