/*
 * Executor that starts a new, unpooled thread for every command, so commands run concurrently in
 * no guaranteed order.
 */
package concurrent;

import java.util.concurrent.Executor;

/** Kind 20: runs each command on a thread of its own (the Cast context is created off the main thread). */
public final class SimpleExecutor implements Executor {

    public final int kind;

    public SimpleExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        new Thread(command).start();
    }
}
