// Stand-in for an obfuscated runtime helper: the coroutine dispatchers, as executors.
package coroutines;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DispatcherProvider {

    private static ExecutorService defaultDispatcher;

    private DispatcherProvider() {
    }

    /** The shared pool for CPU work: one daemon thread a core, at least two. */
    public static synchronized Executor defaultDispatcher() {
        if (defaultDispatcher == null) {
            int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
            defaultDispatcher = Executors.newFixedThreadPool(threads, runnable -> {
                Thread thread = new Thread(runnable, "DefaultDispatcher-worker");
                thread.setDaemon(true);
                return thread;
            });
        }
        return defaultDispatcher;
    }
}
