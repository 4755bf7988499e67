// Stand-in for an obfuscated runtime helper: a coroutine scope; the tasks launched in it run on its
// dispatcher and are joined by whoever owns the scope.
package coroutines;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public final class CoroutineScope {

    private final Executor dispatcher;
    private final List<FutureTask<?>> children = new ArrayList<>();

    CoroutineScope(Executor dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Runs task on the scope's dispatcher, as a child of the scope. */
    public void launch(Runnable task) {
        start(() -> {
            task.run();
            return null;
        });
    }

    <T> FutureTask<T> start(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        synchronized (children) {
            children.add(future);
        }
        dispatcher.execute(future);
        return future;
    }

    /** Waits for every child, including those launched while waiting; the first failure is rethrown as it is. */
    void joinAll() throws InterruptedException {
        for (int i = 0; ; i++) {
            FutureTask<?> child;
            synchronized (children) {
                if (i >= children.size()) {
                    return;
                }
                child = children.get(i);
            }
            await(child);
        }
    }

    static <T> T await(FutureTask<T> future) throws InterruptedException {
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw CoroutineScope.<RuntimeException>rethrow(e.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
