// Stand-in for an obfuscated runtime helper: what a coroutine body resumes when it has finished.
package coroutines;

public interface Continuation<T> {

    void resumeWith(T result);
}
