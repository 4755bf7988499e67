// Stand-in for an obfuscated runtime helper (the dispatchers of a coroutine runtime): c() is the
// background dispatcher, here one daemon thread that runs launched tasks in order.
package e10;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class h1_2 {

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "background-dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private h1_2() {
    }

    public static ExecutorService c() {
        return BACKGROUND;
    }
}
