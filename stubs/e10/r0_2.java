// Stand-in for an obfuscated runtime helper (a coroutine scope factory): a scope bound to the
// executor its tasks are launched on.
package e10;

import java.util.concurrent.Executor;

public final class r0_2 {

    public final Executor executor;

    private r0_2(Executor executor) {
        this.executor = executor;
    }

    public static r0_2 a(Executor executor) {
        return new r0_2(executor);
    }
}
