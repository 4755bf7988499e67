// Stand-in for an obfuscated runtime helper: a coroutine body, run with its scope.
package coroutines;

public interface SuspendBlock<T> {

    T invoke(CoroutineScope scope) throws Exception;
}
