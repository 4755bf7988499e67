// Stand-in for an obfuscated runtime helper: the coroutine builders.
package coroutines;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public final class CoroutineBuilders {

    private CoroutineBuilders() {
    }

    /**
     * Runs block on dispatcher and blocks the calling thread until the block and every task it
     * launched have finished; returns the block's result, or rethrows the first failure as it is.
     */
    public static <T> T runBlocking(Executor dispatcher, SuspendBlock<T> block) throws InterruptedException {
        CoroutineScope scope = new CoroutineScope(dispatcher);
        FutureTask<T> body = scope.start(() -> block.invoke(scope));
        T result = CoroutineScope.await(body);
        scope.joinAll();
        return result;
    }
}
