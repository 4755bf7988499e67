// Stand-in for an obfuscated runtime helper (a coroutine launcher with default arguments): runs a
// task on the scope's executor, or on the given one when it is not null.
package e10;

import java.util.concurrent.Executor;

public final class i_2 {

    private i_2() {
    }

    /** start, defaults and marker are the launcher's defaulted-argument slots; callers pass null, 3, null. */
    public static void e(r0_2 scope, Executor context, Object start, Runnable task, int defaults, Object marker) {
        (context != null ? context : scope.executor).execute(task);
    }
}
